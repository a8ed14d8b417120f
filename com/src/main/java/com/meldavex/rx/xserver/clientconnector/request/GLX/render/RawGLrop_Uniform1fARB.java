/*
 * Holds one decoded glUniform1f render command: a uniform location and one float value, both fixed
 * at construction. createRealCmd builds the executable command from it, and trace prints the
 * location in hex and the value as a float. equals and hashCode handle the float so that equal
 * records always hash alike.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform1fARBRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Uniform1fARB extends RawGLRenderCmd
{
    @CARD32
    public final int location;
    @FLOAT32
    public final float v0;
    
    public RawGLrop_Uniform1fARB(GLXRenderOpcode opcode, int length, int location, float v0)
    {
        super(opcode, length);
        this.location = location;
        this.v0 = v0;
    }
    
    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLUniform1fARBRenderCmd(this);
    }
    
    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glUniform1f");
        t.hexInt("location", this.location);
        t.float32("v0", this.v0);
    }
    
    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        
        RawGLrop_Uniform1fARB that = (RawGLrop_Uniform1fARB) o;
        
        if (location != that.location) return false;
        // Float.compare treats NaN as equal to NaN and +0.0f as different from -0.0f, unlike the
        // == operator.
        return Float.compare(that.v0, v0) == 0;
    }
    
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + location;
        // Because -0.0f != +0.0f is false, both zeros hash to 0, while NaN goes through
        // floatToIntBits to a single canonical pattern; two unequal zeros sharing a hash is
        // allowed.
        result = 31 * result + (v0 != +0.0f ? Float.floatToIntBits(v0) : 0);
        return result;
    }
}
