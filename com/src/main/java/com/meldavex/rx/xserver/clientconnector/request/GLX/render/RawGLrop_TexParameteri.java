/*
 * Holds one decoded glTexParameteri render command, with target and pname kept as RawGLConstant
 * values and param as a signed INT32. equals and hashCode compare all three on top of the
 * superclass, and createRealCmd passes the record to GLTexParameteriRenderCmd. trace prints the
 * two constants through their own debugString.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexParameteriRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_TexParameteri
    extends RawGLRenderCmd
{

    /**
     * Unlike the integer target and pname of the f, fv and iv commands, these are RawGLConstant
     * objects. They must be non-null, since equals, hashCode and trace call methods on them
     * without a check.
     */
    @NotNull
    public final RawGLConstant target;

    @NotNull
    public final RawGLConstant pname;


    @INT32
    public final int param;


    public RawGLrop_TexParameteri(GLXRenderOpcode renderOp,
                                  int length,
                                  @NotNull RawGLConstant target,
                                  @NotNull RawGLConstant pname,
                                  int param)
    {
        super(renderOp, length);
        this.target = target;
        this.pname = pname;
        this.param = param;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_TexParameteri that = (RawGLrop_TexParameteri) o;

        // param is compared as a plain int, and the two constants through their own equals.
        return param == that.param &&
            pname.equals(that.pname) &&
            target.equals(that.target);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + target.hashCode();
        result = 31 * result + pname.hashCode();
        result = 31 * result + param;
        return result;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTexParameteriRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glTexParameteri");

        target.debugString(t, "target");
        pname.debugString(t, "pname");
        // param prints in decimal, while the two constants print in whatever form their
        // debugString chooses.
        t.decimal("param", param);
    }
}
