/*
 * Stores the decoded arguments of a glStencilFuncSeparateNV render command (front and back
 * functions, reference and mask) and converts them into a GLStencilFuncSeparateNVRenderCmd by
 * passing this object to its constructor. trace emits the record under the glStencilFuncSeparateNV
 * label, using hexInt for the functions and mask and decimal for ref. equals and hashCode extend
 * the superclass versions with all four fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLStencilFuncSeparateNVRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_StencilFuncSeparateNV extends RawGLRenderCmd {

    @CARD32
    public final int frontFunc;
    @CARD32
    public final int backFunc;
    @INT32
    public final int ref;
    @INT32
    public final int mask;

    /**
     * The constructor assigns each value as received. Every field is final, so the record cannot
     * change after it is built, and equals and hashCode stay stable for it.
     */
    public RawGLrop_StencilFuncSeparateNV(GLXRenderOpcode code,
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
        return new GLStencilFuncSeparateNVRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glStencilFuncSeparateNV");
        t.hexInt("frontFunc", frontFunc);
        t.hexInt("backFunc", backFunc);
        t.decimal("ref", ref);
        t.hexInt("mask", mask);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // A different runtime class never matches, even one with identical fields such as the ATI
        // variant. The superclass check then runs before the four fields are compared.
        if (!super.equals(o)) return false;

        RawGLrop_StencilFuncSeparateNV that = (RawGLrop_StencilFuncSeparateNV) o;

        if (backFunc != that.backFunc) return false;
        if (frontFunc != that.frontFunc) return false;
        if (mask != that.mask) return false;
        if (ref != that.ref) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash mixes fields in declaration order with a factor of 31. For a superclass hash of
        // 0 and frontFunc, backFunc, ref, mask of 1, 0, 0, 0, the result is 1*31*31*31 = 29791.
        int result = super.hashCode();
        result = 31 * result + frontFunc;
        result = 31 * result + backFunc;
        result = 31 * result + ref;
        result = 31 * result + mask;
        return result;
    }
}
