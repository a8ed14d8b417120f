/*
 * Holds the target argument of a glGenerateMipmap render command. It builds the executable command
 * from itself and logs target in hex for tracing. Equality and hashing combine the base opcode and
 * length state with target.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLGenerateMipmapRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_GenerateMipmap extends RawGLRenderCmd {
    /**
     * CARD32 in a signed int, so a target above 2147483647 is stored as a negative value but still
     * compares bit-exactly.
     */
    @CARD32
    public final int target;

    public RawGLrop_GenerateMipmap(GLXRenderOpcode code, int length, int target) {
        super(code, length);
        this.target = target;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // The new command receives this object, so it reads target from here rather than from a
        // copy.
        return new GLGenerateMipmapRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glGenerateMipmap");
        t.hexInt("target", target);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Base class equality is checked first, so commands that differ only in opcode or length
        // are not equal.
        if (!super.equals(obj)) return false;
        RawGLrop_GenerateMipmap that = (RawGLrop_GenerateMipmap) obj;
        return target == that.target;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Base hash 2 with target 5 gives 31*2+5 = 67.
        result = 31 * result + target;
        return result;
    }

}
