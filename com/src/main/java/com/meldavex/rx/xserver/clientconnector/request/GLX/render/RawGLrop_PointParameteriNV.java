/*
 * Holds a decoded glPointParameteriNV render command: a parameter name and one signed integer
 * value, on top of the opcode and length kept by the base class. createRealCmd hands the object to
 * GLPointParameteriNVRenderCmd, and trace, equals and hashCode read both ints directly.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPointParameteriNVRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glPointParameteriNV render command: pname, param.
 */
public class RawGLrop_PointParameteriNV extends RawGLRenderCmd {

    @CARD32
    public final int pname;

    /**
     * A signed INT32; trace prints it in decimal, while pname goes out in hex.
     */
    @INT32
    public final int param;

    public RawGLrop_PointParameteriNV(GLXRenderOpcode code, int length, int pname, int param) {
        super(code, length);
        this.pname = pname;
        this.param = param;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPointParameteriNVRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPointParameteriNV");
        t.hexInt("pname", pname);
        t.decimal("param", param);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base class must match before the two ints are compared.
        if (!super.equals(o)) return false;

        RawGLrop_PointParameteriNV that = (RawGLrop_PointParameteriNV) o;

        // Both fields are primitive ints, so plain == is exact here.
        return pname == that.pname
                && param == that.param;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pname;
        // With h = 0, pname = 1 and param = -1, the result is 31*1 - 1 = 30; larger values wrap
        // around silently in int arithmetic.
        result = 31 * result + param;
        return result;
    }
}
