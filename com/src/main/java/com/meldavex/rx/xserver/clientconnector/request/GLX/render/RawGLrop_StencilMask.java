/*
 * Keeps the single mask value of a glStencilMask render command. createRealCmd passes this object
 * to a GLStencilMaskRenderCmd, trace prints the mask through hexInt under the glStencilMask label,
 * and equals and hashCode add the mask to the superclass versions.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLStencilMaskRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_StencilMask extends RawGLRenderCmd {

    /**
     * The mask is annotated CARD32 but held in a Java int, so an all-ones mask reads as -1 here.
     */
    @CARD32
    public final int mask;

    public RawGLrop_StencilMask(GLXRenderOpcode code, int length, int mask) {
        super(code, length);
        this.mask = mask;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLStencilMaskRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glStencilMask");
        t.hexInt("mask", mask);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Any difference found by the superclass comparison makes the objects unequal, whatever
        // the mask.
        if (!super.equals(o)) return false;

        RawGLrop_StencilMask that = (RawGLrop_StencilMask) o;

        if (mask != that.mask) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For a superclass hash of 10 and a mask of 255, the result is 10*31+255 = 565.
        result = 31 * result + mask;
        return result;
    }
}
