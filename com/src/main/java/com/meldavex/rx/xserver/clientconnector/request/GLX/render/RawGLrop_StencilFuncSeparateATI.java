/*
 * Wraps the four decoded arguments of a glStencilFuncSeparateATI render command: front and back
 * function values, a reference and a mask. createRealCmd hands this object to a new
 * GLStencilFuncSeparateATIRenderCmd. trace labels the output glStencilFuncSeparateATI, printing
 * the functions and the mask through hexInt and ref through decimal. equals and hashCode build on
 * the superclass results with the same four fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLStencilFuncSeparateATIRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_StencilFuncSeparateATI extends RawGLRenderCmd {

    @CARD32
    public final int frontFunc;
    @CARD32
    public final int backFunc;
    @INT32
    public final int ref;
    @INT32
    public final int mask;

    /**
     * The constructor stores each argument unchanged. The functions are annotated CARD32 and ref
     * and mask INT32, but all four are held as Java int, so a CARD32 value above 2^31-1 appears
     * here as a negative number.
     */
    public RawGLrop_StencilFuncSeparateATI(GLXRenderOpcode code,
                                           int length,
                                           int frontFunc,
                                           int backFunc,
                                           int ref,
                                           int mask) {
        super(code, length);
        this.frontFunc = frontFunc;
        this.backFunc = backFunc;
        this.ref = ref;
        this.mask = mask;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLStencilFuncSeparateATIRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glStencilFuncSeparateATI");
        t.hexInt("frontFunc", frontFunc);
        t.hexInt("backFunc", backFunc);
        t.decimal("ref", ref);
        t.hexInt("mask", mask);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Identity short-circuits to true. A null or different runtime class gives false, and only
        // then is the superclass comparison consulted.
        if (!super.equals(o)) return false;

        RawGLrop_StencilFuncSeparateATI that = (RawGLrop_StencilFuncSeparateATI) o;

        if (backFunc != that.backFunc) return false;
        if (frontFunc != that.frontFunc) return false;
        if (mask != that.mask) return false;
        if (ref != that.ref) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 31 and adds the next field, with int overflow
        // wrapping silently. For a superclass hash of 2 and frontFunc 5, the first step yields
        // 2*31+5 = 67.
        int result = super.hashCode();
        result = 31 * result + frontFunc;
        result = 31 * result + backFunc;
        result = 31 * result + ref;
        result = 31 * result + mask;
        return result;
    }
}
