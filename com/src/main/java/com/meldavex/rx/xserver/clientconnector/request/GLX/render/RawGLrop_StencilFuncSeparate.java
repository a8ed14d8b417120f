/*
 * Holds the decoded arguments of a glStencilFuncSeparate render command: two function values, a
 * reference and a mask. createRealCmd wraps this object in a GLStencilFuncSeparateRenderCmd. trace
 * prints it under the glStencilFuncSeparate label, with the two functions and the mask through
 * hexInt and ref through decimal. equals and hashCode combine the superclass state with all four
 * fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLStencilFuncSeparateRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_StencilFuncSeparate extends RawGLRenderCmd {

    @CARD32
    public final int frontFunc;
    @CARD32
    public final int backFunc;
    @INT32
    public final int ref;
    @INT32
    public final int mask;

    public RawGLrop_StencilFuncSeparate(GLXRenderOpcode code, int length, int frontFunc, int backFunc, int ref, int mask) {
        super(code, length);
        this.frontFunc = frontFunc;
        this.backFunc = backFunc;
        this.ref = ref;
        this.mask = mask;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLStencilFuncSeparateRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glStencilFuncSeparate");
        t.hexInt("frontFunc", frontFunc);
        t.hexInt("backFunc", backFunc);
        t.decimal("ref", ref);
        t.hexInt("mask", mask);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_StencilFuncSeparate that = (RawGLrop_StencilFuncSeparate) o;

        // equals compares the fields in a different order from the one hashCode folds them in.
        // That is harmless, because every field must match and equal objects still get equal
        // hashes.
        if (backFunc != that.backFunc) return false;
        if (frontFunc != that.frontFunc) return false;
        if (mask != that.mask) return false;
        if (ref != that.ref) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Fields are folded in declaration order, so swapping frontFunc and backFunc changes the
        // hash. With a superclass hash of 0, frontFunc 1 and backFunc 2 give 1*31+2 = 33 before
        // ref and mask are added, while 2 and 1 give 63.
        result = 31 * result + frontFunc;
        result = 31 * result + backFunc;
        result = 31 * result + ref;
        result = 31 * result + mask;
        return result;
    }
}
