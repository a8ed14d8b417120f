/*
 * Holds one decoded glTrackMatrixNV render command as four unsigned 32-bit values: target,
 * address, matrix and transform. The values are fixed at construction and traced in hex.
 * createRealCmd turns the record into the executable command, and equals and hashCode include the
 * base-class state along with the four values.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTrackMatrixNVRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_TrackMatrixNV extends RawGLRenderCmd
{
    @CARD32
    public final int target;
    @CARD32
    public final int address;
    @CARD32
    public final int matrix;
    @CARD32
    public final int transform;
    
    /**
     * Stores the four values without checking them; opcode and length go to the base class first,
     * as Java requires.
     */
    public RawGLrop_TrackMatrixNV(GLXRenderOpcode opcode, int length, int target, int address, int matrix, int transform)
    {
        super(opcode, length);
        this.target = target;
        this.address = address;
        this.matrix = matrix;
        this.transform = transform;
    }
    
    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTrackMatrixNVRenderCmd(this);
    }
    
    /**
     * Each value is printed in hex under the glTrackMatrixNV label, in declaration order.
     */
    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glTrackMatrixNV");
        
        t.hexInt("target", this.target);
        t.hexInt("address", this.address);
        t.hexInt("matrix", this.matrix);
        t.hexInt("transform", this.transform);
    }
    
    /**
     * Two records are equal only when they have the same exact class, equal base state and all
     * four matching values; the order of the checks has no effect on the result.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        
        RawGLrop_TrackMatrixNV that = (RawGLrop_TrackMatrixNV) o;
        
        if (address != that.address) return false;
        if (matrix != that.matrix) return false;
        if (target != that.target) return false;
        return transform == that.transform;
    }
    
    /**
     * Starts from the base hash and folds in the four values with the multiplier 31, covering
     * exactly what equals compares.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + address;
        result = 31 * result + matrix;
        result = 31 * result + transform;
        return result;
    }
}
