/*
 * Holds the decoded arguments of one glStencilOpSeparate render command: the opcode and length go
 * to RawGLRenderCmd, and four 32-bit wire values are kept as final public fields. createRealCmd
 * turns this raw record into a GLStencilOpSeparateRenderCmd. trace writes the fields to a
 * ProtocolDebugBuilder. equals and hashCode add the four fields to whatever the superclass
 * compares and hashes.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLStencilOpSeparateRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_StencilOpSeparate extends RawGLRenderCmd
{
    public RawGLrop_StencilOpSeparate(final GLXRenderOpcode code, final int length, final int face, final int sfail, final int dpfail, final int dppass)
    {
        super(code, length);
        this.face = face;
        this.sfail = sfail;
        this.dpfail = dpfail;
        this.dppass = dppass;
    }

    /**
     * A fresh command object is built on every call, with this raw instance as its only
     * constructor argument.
     */
    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLStencilOpSeparateRenderCmd(this);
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
        t.label("glStencilOpSeparte");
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
        // The exact-class test means an instance of any subclass never equals this one, even with
        // identical field values.
        if (o == null || getClass() != o.getClass())
            return false;
        // Whatever state the superclass compares must match before any of the four fields is
        // looked at.
        if (!super.equals(o))
            return false;

        final RawGLrop_StencilOpSeparate that = (RawGLrop_StencilOpSeparate)o;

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
        // Each field is folded in with multiplier 31 in int arithmetic, and overflow wraps
        // silently. Worked example: with a superclass hash of 0, face = 1 and the other fields 0,
        // result goes 1, 31, 961, 29791.
        int result = super.hashCode();
        result = 31 * result + face;
        result = 31 * result + sfail;
        result = 31 * result + dpfail;
        result = 31 * result + dppass;
        return result;
    }
}
