/*
 * Holds the decoded arguments of one glStencilOpSeparateNV render command: the opcode and length
 * are passed to RawGLRenderCmd, and four 32-bit wire values become final public fields.
 * createRealCmd wraps this record in a GLStencilOpSeparateNVRenderCmd. trace writes the values in
 * hex to a ProtocolDebugBuilder. equals and hashCode build on the superclass results using the
 * same four fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLStencilOpSeparateNVRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_StencilOpSeparateNV extends RawGLRenderCmd
{
    public RawGLrop_StencilOpSeparateNV(final GLXRenderOpcode code, final int length, final int face, final int sfail, final int dpfail, final int dppass)
    {
        super(code, length);
        this.face = face;
        this.sfail = sfail;
        this.dpfail = dpfail;
        this.dppass = dppass;
    }

    /**
     * No caching: every call yields a new GLStencilOpSeparateNVRenderCmd built from this instance.
     */
    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLStencilOpSeparateNVRenderCmd(this);
    }

    @CARD32
    public final int face;
    @CARD32
    public final int sfail;
    @CARD32
    public final int dpfail;
    @CARD32
    public final int dppass;

    @Override
    public void trace(@NotNull final ProtocolDebugBuilder t)
    {
        t.label("glStencilOpSeparteNV");
        t.hexInt("face", face);
        t.hexInt("sfail", sfail);
        t.hexInt("dpfail", dpfail);
        t.hexInt("dppass", dppass);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(@Nullable final Object o)
    {
        if (this == o)
            return true;
        // Only the exact same runtime class can be equal, so the ATI or plain variant with the
        // same values compares unequal.
        if (o == null || getClass() != o.getClass())
            return false;
        // The superclass check runs before the field comparisons, so its state must agree too.
        if (!super.equals(o))
            return false;

        final RawGLrop_StencilOpSeparateNV that = (RawGLrop_StencilOpSeparateNV)o;

        if (dpfail != that.dpfail)
            return false;
        if (dppass != that.dppass)
            return false;
        if (face != that.face)
            return false;
        //noinspection SimplifiableIfStatement
        if (sfail != that.sfail)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Fields are combined in declaration order with multiplier 31, and int overflow wraps
        // without error. Worked example: with a superclass hash of 0, face = 0 and dppass = 5, the
        // result is 5.
        int result = super.hashCode();
        result = 31 * result + face;
        result = 31 * result + sfail;
        result = 31 * result + dpfail;
        result = 31 * result + dppass;
        return result;
    }
}
