/*
 * Holds the arguments of one glTexEnvf render command: the opcode and length go to RawGLRenderCmd,
 * and the two 32-bit enum-style values and one 32-bit float are kept as final public fields.
 * createRealCmd wraps the record in a GLTexEnvfRenderCmd. trace prints target and pname in hex and
 * param as a float. equals and hashCode extend the superclass versions with all three fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexEnvfRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexEnvf extends RawGLRenderCmd
{
    public RawGLrop_TexEnvf(final GLXRenderOpcode code, final int length, final int target, final int pname, final float param)
    {
        super(code, length);
        this.target = target;
        this.pname = pname;
        this.param = param;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTexEnvfRenderCmd(this);
    }

    @CARD32
    public final int target;
    @CARD32
    public final int pname;
    @FLOAT32
    public final float param;

    @Override
    public void trace(@NotNull final ProtocolDebugBuilder t)
    {
        t.label("glTexEnvf");
        t.hexInt("target", target);
        t.hexInt("pname", pname);
        t.float32("param", param);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(@Nullable final Object o)
    {
        if (this == o)
            return true;
        // Requiring the exact class means a subclass instance never equals this one.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        final RawGLrop_TexEnvf that = (RawGLrop_TexEnvf)o;

        // The order of the field checks does not affect the result, since every field must match
        // for equality.
        if (pname != that.pname)
            return false;
        if (target != that.target)
            return false;
        // Float.compare makes NaN equal to NaN but keeps -0.0f and +0.0f distinct.
        return Float.compare(that.param, param) == 0;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + pname;
        // Both zeros hash to 0 because -0.0f == +0.0f is true. Worked example: with a superclass
        // hash of 0, target = 1, pname = 2 and param = 0.0f, the result is (1·31 + 2)·31 = 1023.
        result = 31 * result + (param != +0.f ? Float.floatToIntBits(param) : 0);
        return result;
    }
}
