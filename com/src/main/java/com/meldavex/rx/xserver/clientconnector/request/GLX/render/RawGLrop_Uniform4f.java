/*
 * Holds the decoded fields of one glUniform4f GLX render operation: a location read as CARD32 and
 * four scalar float32 values. createRealCmd passes the record to GLUniform4fRenderCmd, and trace
 * prints the location in hex and each float in turn. equals and hashCode compare the five fields
 * by value after the base class's own checks.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform4fRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class RawGLrop_Uniform4f extends RawGLRenderCmd
{
    /**
     * Unlike the array variants in this package, the location here is declared CARD32 and traced
     * with hexInt rather than decimal.
     */
    @CARD32 public final int  location;
    @FLOAT32 public final float v0;
    @FLOAT32 public final float v1;
    @FLOAT32 public final float v2;
    @FLOAT32 public final float v3;

    public RawGLrop_Uniform4f(GLXRenderOpcode renderOpcode, int renderOpcodeExt, int location, float v0, float v1, float v2,
                              float v3)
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
        return new GLUniform4fRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glUniform4f");
        t.hexInt("location", location);
        t.float32("v0", v0);
        t.float32("v1", v1);
        t.float32("v2", v2);
        t.float32("v3", v3);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Uniform4f that = (RawGLrop_Uniform4f) o;
        // Float.compare differs from ==: two NaN values count as equal, and +0.0f and -0.0f count
        // as different.
        return location == that.location &&
                Float.compare(that.v0, v0) == 0 &&
                Float.compare(that.v1, v1) == 0 &&
                Float.compare(that.v2, v2) == 0 &&
                Float.compare(that.v3, v3) == 0;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + location;
        // Because -0.0f != +0.0f is false, both zeros hash to 0 even though equals tells them
        // apart. That only puts two unequal records in the same bucket. Every NaN goes through
        // floatToIntBits to a single bit pattern, so records that equals treats as equal still get
        // equal hashes.
        result = 31 * result + (v0 != +0.0f ? Float.floatToIntBits(v0) : 0);
        result = 31 * result + (v1 != +0.0f ? Float.floatToIntBits(v1) : 0);
        result = 31 * result + (v2 != +0.0f ? Float.floatToIntBits(v2) : 0);
        result = 31 * result + (v3 != +0.0f ? Float.floatToIntBits(v3) : 0);
        return result;
    }
}
