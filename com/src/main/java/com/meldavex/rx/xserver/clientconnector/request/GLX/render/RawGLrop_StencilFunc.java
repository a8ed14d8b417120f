/*
 * Carries the three values of a glStencilFunc render command and turns them into a
 * GLStencilFuncRenderCmd by passing itself to that command's constructor. trace labels the record
 * glStencilFunc, sending func and mask through hexInt and ref through decimal. equals and hashCode
 * extend the superclass versions with the same three fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLStencilFuncRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_StencilFunc extends RawGLRenderCmd {

    @CARD32
    public final int func;
    @INT32
    public final int ref;
    @CARD32
    public final int mask;

    public RawGLrop_StencilFunc(GLXRenderOpcode code, int length, int func, int ref, int mask) {
        super(code, length);
        this.func = func;
        this.ref = ref;
        this.mask = mask;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLStencilFuncRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glStencilFunc");
        t.hexInt("func", func);
        t.decimal("ref", ref);
        t.hexInt("mask", mask);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Because the check uses getClass rather than instanceof, a subclass instance never equals
        // this one. The superclass comparison must succeed before any field here is compared.
        if (!super.equals(o)) return false;

        RawGLrop_StencilFunc that = (RawGLrop_StencilFunc) o;

        if (func != that.func) return false;
        if (mask != that.mask) return false;
        if (ref != that.ref) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in each field with a multiplier of 31. For a
        // superclass hash of 1 and func, ref, mask of 2, 3, 4, the result is ((1*31+2)*31+3)*31+4
        // = 31810.
        int result = super.hashCode();
        result = 31 * result + func;
        result = 31 * result + ref;
        result = 31 * result + mask;
        return result;
    }
}
