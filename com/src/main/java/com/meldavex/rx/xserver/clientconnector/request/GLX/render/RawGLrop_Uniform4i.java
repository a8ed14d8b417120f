/*
 * Holds the decoded fields of one glUniform4i GLX render operation: a location read as CARD32 and
 * four scalar INT32 values. createRealCmd passes the record to GLUniform4iRenderCmd, trace prints
 * the location in hex and the values in decimal, and equals and hashCode compare all five fields
 * by value after the base class's own checks.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform4iRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class RawGLrop_Uniform4i extends RawGLRenderCmd
{
    @CARD32 public final int location;
    @INT32 public final int v0;
    @INT32 public final int v1;
    @INT32 public final int v2;
    @INT32 public final int v3;

    public RawGLrop_Uniform4i(GLXRenderOpcode renderOpcode, int renderOpcodeExt, int location, int v0, int v1, int v2, int v3)
    {
        super(renderOpcode, renderOpcodeExt);
        this.location = location;
        this.v0 = v0;
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLUniform4iRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glUniform4i");
        t.hexInt("location", location);
        t.decimal("v0", v0);
        t.decimal("v1", v1);
        t.decimal("v2", v2);
        t.decimal("v3", v3);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        // The cast is reached only after the getClass check above has passed, so it cannot fail.
        RawGLrop_Uniform4i that = (RawGLrop_Uniform4i) o;
        return location == that.location &&
                v0 == that.v0 &&
                v1 == that.v1 &&
                v2 == that.v2 &&
                v3 == that.v3;
    }

    @Override
    public int hashCode()
    {
        // The fields are folded in declaration order with multiplier 31, and int overflow wraps
        // silently. For a base hash h and five zero fields, the result is 31^5 * h. Swapping v0
        // and v1 changes the hash, because their positions get different powers of 31.
        int result = super.hashCode();
        result = 31 * result + location;
        result = 31 * result + v0;
        result = 31 * result + v1;
        result = 31 * result + v2;
        result = 31 * result + v3;
        return result;
    }
}
