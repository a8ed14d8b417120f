/*
 * Holds one decoded glUniform1iARB render command: an unsigned uniform location and a signed
 * integer value, both fixed at construction. createRealCmd builds the executable command, and
 * trace shows the location in hex and the value in decimal. equals and hashCode cover both values
 * on top of the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform1iARBRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Uniform1iARB extends RawGLRenderCmd
{
    @CARD32
    public final int location;
    @INT32
    public final int v0;
    
    /**
     * Stores both values without checking them; opcode and length are handed to the base class
     * first, as Java requires.
     */
    public RawGLrop_Uniform1iARB(GLXRenderOpcode opcode, int length, int location, int v0)
    {
        super(opcode, length);
        this.location = location;
        this.v0 = v0;
    }
    
    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLUniform1iARBRenderCmd(this);
    }
    
    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glUniform1iARB");
        t.hexInt("location", this.location);
        t.decimal("v0", this.v0);
    }
    
    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        
        RawGLrop_Uniform1iARB that = (RawGLrop_Uniform1iARB) o;
        
        if (location != that.location) return false;
        return v0 == that.v0;
    }
    
    /**
     * Folds in the base hash, location and v0 with the multiplier 31; for example, a base hash of
     * 0, a location of 2 and a v0 of 5 give 31*0+2 = 2, then 31*2+5 = 67.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + location;
        result = 31 * result + v0;
        return result;
    }
}
