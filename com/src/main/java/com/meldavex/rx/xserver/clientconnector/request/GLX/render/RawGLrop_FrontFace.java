/*
 * Holds the single mode argument of a glFrontFace render command. It can build the executable
 * command from itself, log the mode in hex for protocol tracing, and compare or hash itself by
 * base state plus mode.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFrontFaceRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_FrontFace extends RawGLRenderCmd {
    @CARD32
    public final int mode;

    public RawGLrop_FrontFace(GLXRenderOpcode code, int length, int mode) {
        super(code, length);
        this.mode = mode;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // Passes this instance along, so the executable command reads mode directly from here.
        return new GLFrontFaceRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFrontFace");
        t.hexInt("mode", mode);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Also requires base class equality, so the same mode under a different opcode or length
        // is not equal.
        if (!super.equals(obj)) return false;
        RawGLrop_FrontFace that = (RawGLrop_FrontFace) obj;
        return mode == that.mode;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a base hash of 7 and mode 1, the result is 31*7+1 = 218.
        result = 31 * result + mode;
        return result;
    }

}
