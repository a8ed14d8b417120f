/*
 * Holds one decoded glUniform1fv render command: a uniform location, an element count, and a float
 * array whose wire length the annotation ties to that count. The values are fixed at construction,
 * and createRealCmd builds the executable command from them. trace prints the location and count
 * in hex, followed by the array, and equals and hashCode compare the array by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform1fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Uniform1fv extends RawGLRenderCmd
{
    @CARD32
    public final int location;
    @CARD32
    public final int count;
    /**
     * The number of FLOAT32 elements read equals count, so a count of 3 yields a 3-element array;
     * the constructor itself does not check that v.length matches count.
     */
    @OBJECT_ARRAY(value = "that.count", rawType = WireTypeEnum.FLOAT32)
    public final float[] v;
    
    public RawGLrop_Uniform1fv(GLXRenderOpcode opcode, int length, int location, int count, float[] v)
    {
        super(opcode, length);
        this.location = location;
        this.count = count;
        this.v = v;
    }
    
    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLUniform1fvRenderCmd(this);
    }
    
    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glUniform1fv");
        t.hexInt("location", this.location);
        t.hexInt("count", this.count);
        t.array("v", this.v);
    }
    
    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        
        RawGLrop_Uniform1fv that = (RawGLrop_Uniform1fv) o;
        
        if (location != that.location) return false;
        if (count != that.count) return false;
        // Arrays.equals compares element by element, using float bit patterns, so NaN matches NaN
        // and 0.0f differs from -0.0f; two null arrays count as equal.
        return Arrays.equals(v, that.v);
    }
    
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + location;
        result = 31 * result + count;
        // Arrays.hashCode hashes by content and gives 0 for a null array, which is consistent with
        // the equals check above.
        result = 31 * result + Arrays.hashCode(v);
        return result;
    }
}
