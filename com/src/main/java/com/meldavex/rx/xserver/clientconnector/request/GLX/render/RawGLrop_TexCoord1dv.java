/*
 * Holds the single 64-bit floating-point argument of a glTexCoord1dv render command, with opcode
 * and length passed to RawGLRenderCmd. createRealCmd wraps the record in a GLTexCoord1dvRenderCmd.
 * trace logs v. equals and hashCode add v to the superclass checks.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexCoord1dvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_TexCoord1dv extends RawGLRenderCmd
{
    public RawGLrop_TexCoord1dv(final GLXRenderOpcode code, final int length, final double v)
    {
        super(code, length);
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTexCoord1dvRenderCmd(this);
    }

    @FLOAT64
    public final double v;

    @Override
    public void trace(@NotNull final ProtocolDebugBuilder t)
    {
        t.label("glTexCoord1dv");
        t.float64("v", v);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        final RawGLrop_TexCoord1dv that = (RawGLrop_TexCoord1dv)o;

        // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, which agrees with
        // the bit-based hash below.
        return Double.compare(that.v, v) == 0;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        final long temp;
        // The 64 raw bits are folded to 32 by xoring the high half into the low half. For v = 0.0
        // all bits are 0, so the added term is 0.
        temp = Double.doubleToLongBits(v);
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        return result;
    }
}
