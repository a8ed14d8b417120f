/*
 * Holds the face and mask values of a glStencilMaskSeparate render command. createRealCmd passes
 * this object to a GLStencilMaskSeparateRenderCmd. trace prints both values through hexInt under
 * the label given there. equals and hashCode extend the superclass versions with face and mask.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLStencilMaskSeparateRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_StencilMaskSeparate extends RawGLRenderCmd {

    @CARD32
    public final int face;
    @CARD32
    public final int mask;

    /**
     * Both arguments are stored as received and never changed afterwards, because the fields are
     * final.
     */
    public RawGLrop_StencilMaskSeparate(GLXRenderOpcode code, int length, int face, int mask) {
        super(code, length);
        this.face = face;
        this.mask = mask;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLStencilMaskSeparateRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glStencilMaskSeparte");
        t.hexInt("face", face);
        t.hexInt("mask", mask);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_StencilMaskSeparate that = (RawGLrop_StencilMaskSeparate) o;

        // After the class and superclass checks pass, the result is a single conjunction. face is
        // compared first, and && skips the mask comparison as soon as face differs.
        return face == that.face && mask == that.mask;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // face is folded in before mask, so a face of 1 with mask 2 hashes differently from face 2
        // with mask 1 for the same superclass hash: 31*h+33 versus 31*h+63 after scaling h by 31
        // once more.
        result = 31 * result + face;
        result = 31 * result + mask;
        return result;
    }
}
