/*
 * Holds the single 32-bit floating-point argument of a glTexCoord1fv render command; opcode and
 * length are passed to RawGLRenderCmd. createRealCmd produces a GLTexCoord1fvRenderCmd from this
 * record. trace logs v. equals and hashCode add v to the superclass results.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexCoord1fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexCoord1fv extends RawGLRenderCmd
{
    public RawGLrop_TexCoord1fv(final GLXRenderOpcode code, final int length, final float v)
    {
        super(code, length);
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTexCoord1fvRenderCmd(this);
    }

    @FLOAT32
    public final float v;

    @Override
    public void trace(@NotNull final ProtocolDebugBuilder t)
    {
        t.label("glTexCoord1fv");
        t.float32("v", v);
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

        final RawGLrop_TexCoord1fv that = (RawGLrop_TexCoord1fv)o;

        // Float.compare treats NaN as equal to itself and tells -0.0f apart from +0.0f.
        return Float.compare(that.v, v) == 0;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Because -0.0f == +0.0f is true in Java, both zeros add 0, while any other value adds its
        // canonical bits (1.0f adds 0x3F800000). Values differing only in the sign of zero are
        // therefore unequal yet hash alike, which the hashCode contract allows.
        result = 31 * result + (v != +0.f ? Float.floatToIntBits(v) : 0);
        return result;
    }
}
