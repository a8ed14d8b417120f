/*
 * Holds the arguments of one glTexEnvfv render command: opcode and length go to RawGLRenderCmd,
 * and target, pname and a float array params are kept as final public fields. createRealCmd builds
 * a GLTexEnvfvRenderCmd from this record. trace logs the two ints in hex and the array as a whole.
 * equals and hashCode compare and hash the array by content, so two records with equal elements in
 * separate arrays are equal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexEnvfvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexEnvfv extends RawGLRenderCmd
{
    public RawGLrop_TexEnvfv(final GLXRenderOpcode code, final int length, final int target, final int pname, final float[] params)
    {
        super(code, length);
        this.target = target;
        this.pname = pname;
        // The array reference is stored as given. Later writes to its elements therefore change
        // what equals and hashCode report.
        this.params = params;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTexEnvfvRenderCmd(this);
    }

    @CARD32
    public final int target;
    @CARD32
    public final int pname;
    /**
     * The annotation ties params to the expression "that.pname" and marks each element's wire type
     * as FLOAT32.
     */
    @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.FLOAT32)
    public final float[] params;

    @Override
    public void trace(@NotNull final ProtocolDebugBuilder t)
    {
        t.label("glTexEnvfv");
        t.hexInt("target", target);
        t.hexInt("pname", pname);
        t.array("params", params);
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

        final RawGLrop_TexEnvfv that = (RawGLrop_TexEnvfv)o;

        if (pname != that.pname)
            return false;
        if (target != that.target)
            return false;
        // Arrays.equals treats two null arrays as equal and compares elements by
        // Float.floatToIntBits. So NaN matches NaN, but 0.0f and -0.0f differ.
        return Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + pname;
        // Arrays.hashCode gives 0 for a null array and otherwise combines element hashes with the
        // same 31 multiplier.
        result = 31 * result + Arrays.hashCode(params);
        return result;
    }
}
