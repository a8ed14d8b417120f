/*
 * Holds one decoded glTexParameterfv render command: target and pname as CARD32 integers and a
 * FLOAT32 array whose size is tied to pname. createRealCmd passes the record to
 * GLTexParameterfvRenderCmd, trace prints the array whole, and equals and hashCode compare the
 * array by contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexParameterfvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexParameterfv
    extends RawGLRenderCmd
{

    @CARD32
    public final int target;
    @CARD32
    public final int pname;

    /**
     * The PNAME_ARRAY expression names that.pname, so the element count follows the parameter name
     * rather than length. The constructor stores the array reference as it is, so later writes to
     * that array show through this record.
     */
    @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.FLOAT32)
    public final float[] params;

    public RawGLrop_TexParameterfv(GLXRenderOpcode renderOp,
                                   int length,
                                   int target,
                                   int pname,
                                   float[] params)
    {
        super(renderOp, length);
        this.target = target;
        this.pname = pname;
        this.params = params;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTexParameterfvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glTexParameterfv");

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

        RawGLrop_TexParameterfv that = (RawGLrop_TexParameterfv) o;

        // Arrays.equals compares the float arrays element by element, matching values as
        // Float.equals does, and treats two null arrays as equal.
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
        // Arrays.hashCode is content based and gives 0 for a null array, which matches the content
        // comparison in equals.
        result = 31 * result + Arrays.hashCode(params);
        return result;
    }
}
