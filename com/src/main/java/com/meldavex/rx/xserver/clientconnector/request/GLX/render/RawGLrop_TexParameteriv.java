/*
 * Holds one decoded glTexParameteriv render command: target and pname as CARD32 integers and an
 * INT32 array whose size is tied to pname. createRealCmd passes the record to
 * GLTexParameterivRenderCmd, trace prints it, and equals and hashCode compare the array by
 * contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexParameterivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexParameteriv
    extends RawGLRenderCmd
{
    @CARD32
    public final int target;
    @CARD32
    public final int pname;

    /**
     * The element count comes from the PNAME_ARRAY expression over that.pname, not from length,
     * and each element is read as INT32. The constructor keeps the array reference without copying
     * it.
     */
    @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.INT32)
    public final int[] params;

    public RawGLrop_TexParameteriv(GLXRenderOpcode renderOp,
                                   int length,
                                   int target,
                                   int pname,
                                   int[] params)
    {
        super(renderOp, length);
        this.target = target;
        this.pname = pname;
        this.params = params;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTexParameterivRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glTexParameteriv");

        // target and pname print in hex as raw integers, and params prints as one whole array.
        t.hexInt("target", target);
        t.hexInt("pname", pname);

        t.array("params", params);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_TexParameteriv that = (RawGLrop_TexParameteriv) o;

        // Arrays.equals compares the int arrays element by element and counts two null arrays as
        // equal, so content rather than identity decides.
        return pname == that.pname &&
            target == that.target &&
            Arrays.equals(params, that.params);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + pname;
        // Arrays.hashCode folds the contents and gives 0 for null, which keeps it consistent with
        // equals.
        result = 31 * result + Arrays.hashCode(params);
        return result;
    }
}
