/*
 * Holds one glPixelTransferf render command, a parameter name and its float value. createRealCmd
 * converts it to a GLPixelTransferfRenderCmd, trace writes the name in hex and the value as a
 * float, and equality covers the base state, pname and param.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPixelTransferfRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_PixelTransferf extends RawGLRenderCmd {
    public final @CARD32 int pname;
    public final @FLOAT32 float param;

    public RawGLrop_PixelTransferf(GLXRenderOpcode code, int length, int pname, float param) {
        super(code, length);
        this.pname = pname;
        this.param = param;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPixelTransferfRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPixelTransferf");
        t.hexInt("pname", pname);
        t.float32("param", param);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_PixelTransferf that = (RawGLrop_PixelTransferf) obj;

        if (pname != that.pname) return false;
        // Float.compare is used rather than == so that a NaN param still equals itself, while 0.0f
        // and -0.0f do not.
        return Float.compare(param, that.param) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pname;
        // The zero test sends both 0.0f and -0.0f to hash 0; since equals separates them, this
        // only causes a collision, never an inconsistency.
        result = 31 * result + (param != 0 ? Float.floatToIntBits(param) : 0);
        return result;
    }
}
