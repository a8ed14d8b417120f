/*
 * Holds the face and mask values of a glStencilMaskSeparateNV render command. createRealCmd passes
 * this object to a GLStencilMaskSeparateNVRenderCmd. trace prints both values through hexInt under
 * the label given there. equals and hashCode cover the superclass state together with both fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLStencilMaskSeparateNVRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_StencilMaskSeparateNV extends RawGLRenderCmd {

    @CARD32
    public final int face;
    @CARD32
    public final int mask;

    /**
     * The constructor keeps the values exactly as passed. Both are CARD32 on the annotation but
     * stored as signed Java int, so values of 2^31 and above appear negative.
     */
    public RawGLrop_StencilMaskSeparateNV(GLXRenderOpcode code, int length, int face, int mask) {
        super(code, length);
        this.face = face;
        this.mask = mask;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLStencilMaskSeparateNVRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glStencilMaskSeparteNV");
        t.hexInt("face", face);
        t.hexInt("mask", mask);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // getClass equality keeps this class from matching the non-NV variant, even though the
        // fields are identical.
        if (!super.equals(o)) return false;

        RawGLrop_StencilMaskSeparateNV that = (RawGLrop_StencilMaskSeparateNV) o;

        return face == that.face && mask == that.mask;
    }

    @Override
    public int hashCode() {
        // With a superclass hash of 0, face 3 and mask 4, the hash is (0*31+3)*31+4 = 97.
        int result = super.hashCode();
        result = 31 * result + face;
        result = 31 * result + mask;
        return result;
    }
}
