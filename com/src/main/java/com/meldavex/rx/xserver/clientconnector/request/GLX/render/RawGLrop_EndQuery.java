/*
 * Holds one decoded glEndQuery render command with a single 32-bit target operand. createRealCmd
 * builds a GLEndQueryRenderCmd from this object, and trace prints the target in hex. equals and
 * hashCode compare the target together with the base state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEndQueryRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_EndQuery extends RawGLRenderCmd {
    /**
     * An unsigned 32-bit value held in a Java int, so large targets read as negative ints but
     * still compare and hash exactly.
     */
    @CARD32 public final int target;

    public RawGLrop_EndQuery(GLXRenderOpcode code, int length, int target) {
        super(code, length);
        this.target = target;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLEndQueryRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEndQuery");
        t.hexInt("target", target);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_EndQuery that = (RawGLrop_EndQuery) obj;

        // Reached only after the class and base state already match.
        return target == that.target;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The target adds straight into the running hash; a target of 5 on a base hash h gives
        // 31*h + 5.
        result = 31 * result + target;
        return result;
    }
}
