/*
 * Carries a decoded glFogf render command: an unsigned 32-bit parameter name and a 32-bit float
 * value. It builds a GLFogfRenderCmd from itself and prints pname in hex and param as a float32
 * for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLFogfRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glFogf render command: pname, param.
 */
public class RawGLrop_Fogf extends RawGLRenderCmd {

    /**
     * Unsigned on the wire but held in a signed int, so values above 0x7FFFFFFF read as negative
     * here; the hex trace shows the raw bits.
     */
    @CARD32
    public final int pname;

    @FLOAT32
    public final float param;

    public RawGLrop_Fogf(GLXRenderOpcode code, int length, int pname, float param) {
        super(code, length);
        this.pname = pname;
        this.param = param;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLFogfRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glFogf");
        t.hexInt("pname", pname);
        t.float32("param", param);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Fogf that = (RawGLrop_Fogf) o;

        return pname == that.pname
                && Float.compare(param, that.param) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pname;
        // With a base hash of 0, pname = 2 and param = 1.0f, the result is 31*(31*0+2) +
        // 1065353216 = 1065353278.
        result = 31 * result + Float.floatToIntBits(param);
        return result;
    }
}
