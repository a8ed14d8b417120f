/*
 * Holds the single signed 16-bit argument of a glTexCoord1sv render command, with opcode and
 * length handed to RawGLRenderCmd. createRealCmd wraps the record in a GLTexCoord1svRenderCmd.
 * trace logs v in decimal. equals and hashCode extend the superclass versions with v.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexCoord1svRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexCoord1sv extends RawGLRenderCmd
{
    public RawGLrop_TexCoord1sv(final GLXRenderOpcode code, final int length, final short v)
    {
        super(code, length);
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTexCoord1svRenderCmd(this);
    }

    @INT16
    public final short v;
    @PAD16
    private final static int pad = 0;

    @Override
    public void trace(@NotNull final ProtocolDebugBuilder t)
    {
        t.label("glTexCoord1sv");
        t.decimal("v", v);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(@Nullable final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        final RawGLrop_TexCoord1sv that = (RawGLrop_TexCoord1sv)o;

        //noinspection SimplifiableIfStatement
        if (v != that.v)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The short is sign-extended to int before being added, so v = -1 contributes -1 rather
        // than 65535.
        result = 31 * result + v;
        return result;
    }
}
