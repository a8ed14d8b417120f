/*
 * Holds one decoded glTexParameterf render command: two CARD32 integers and a FLOAT32 value.
 * createRealCmd passes the record to GLTexParameterfRenderCmd, trace prints it, and equals and
 * hashCode compare it by value on top of the superclass.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexParameterfRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexParameterf
    extends RawGLRenderCmd
{

    @CARD32
    public final int target;
    @CARD32
    public final int pname;
    @FLOAT32
    public final float param;

    public RawGLrop_TexParameterf(GLXRenderOpcode renderOp,
                                  int length,
                                  int target,
                                  int pname,
                                  float param)
    {
        super(renderOp, length);
        this.target = target;
        this.pname = pname;
        this.param = param;
    }


    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTexParameterfRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glTexParameterf");
        // target and pname print in hex as raw integers, since neither is a RawGLConstant here.
        t.hexInt("target", target);
        t.hexInt("pname", pname);
        t.float32("param", param);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_TexParameterf that = (RawGLrop_TexParameterf) o;

        // Float.compare counts NaN as equal to NaN and tells -0.0f apart from +0.0f, so a param of
        // -0.0f never equals one of +0.0f.
        return pname == that.pname &&
            target == that.target &&
            Float.compare(param, that.param) == 0;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + pname;
        // Both zeros hash to 0 because -0.0f != +0.0f is false. This stays consistent with equals,
        // since records that Float.compare keeps unequal may still share a hash.
        result = 31 * result + (param != +0.0f ? Float.floatToIntBits(param) : 0);
        return result;
    }
}
