/*
 * Holds the single signed 32-bit argument of a glTexCoord1iv render command, with opcode and
 * length going to RawGLRenderCmd. createRealCmd wraps the record in a GLTexCoord1ivRenderCmd.
 * trace logs v in decimal. equals and hashCode extend the superclass versions with v.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexCoord1ivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexCoord1iv extends RawGLRenderCmd
{
    public RawGLrop_TexCoord1iv(final GLXRenderOpcode code, final int length, final int v)
    {
        super(code, length);
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTexCoord1ivRenderCmd(this);
    }

    @INT32
    public final int v;

    @Override
    public void trace(@NotNull final ProtocolDebugBuilder t)
    {
        t.label("glTexCoord1iv");
        // Decimal output shows negative coordinates with their sign, since the field is a signed
        // INT32.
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

        final RawGLrop_TexCoord1iv that = (RawGLrop_TexCoord1iv)o;

        //noinspection SimplifiableIfStatement
        if (v != that.v)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The signed value is added directly. Worked example: with a superclass hash of h and v =
        // -2, the result is 31·h − 2.
        result = 31 * result + v;
        return result;
    }
}
