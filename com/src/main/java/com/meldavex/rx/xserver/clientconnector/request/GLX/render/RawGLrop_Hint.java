/*
 * Holds the target and mode arguments of one glHint render command. It creates the executable
 * command from itself and logs both values in hex. equals and hashCode combine the base opcode and
 * length state with these two fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLHintRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Hint extends RawGLRenderCmd {
    @CARD32
    public final int target;
    @CARD32
    public final int mode;

    public RawGLrop_Hint(GLXRenderOpcode code, int length, int target, int mode) {
        super(code, length);
        this.target = target;
        this.mode = mode;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // This instance is handed over whole, so target and mode reach the executable command
        // unchanged.
        return new GLHintRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glHint");
        t.hexInt("target", target);
        t.hexInt("mode", mode);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Base class state must match before target and mode are compared.
        if (!super.equals(obj)) return false;
        RawGLrop_Hint that = (RawGLrop_Hint) obj;
        // Checks mode before target; the order affects only which comparison fails first, never
        // the result.
        return mode == that.mode &&
                target == that.target;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Target goes in before mode. With base 0, target 1 and mode 2 give 31*1+2 = 33, while
        // swapping the two values gives 31*2+1 = 63, so the order matters to the hash.
        result = 31 * result + target;
        result = 31 * result + mode;
        return result;
    }

}
