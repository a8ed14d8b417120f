/*
 * Base for the unstippled int-pixel raster ops. It holds a fixed and/xor pair plus a cached
 * reference to the destination's int array, so each subclass's iterate loop writes pixels straight
 * into that array without going through the buffer object. setDstBuffer must run before any
 * iterate call, because the array starts out null.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32;

import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.IReducedPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.Nullable;

public abstract class IntReducedRop extends ReducedFunc implements IReducedPixelIterator {
    /**
     * Mask ANDed into destination pixels; subclasses that do not use it pass zero.
     */
    protected final int reducedAnd;
    protected final int reducedXor;
    @Nullable
    protected int[] dstRawStorage;
    public IntReducedRop( int reducedAnd,  int reducedXor) {
        super(null);
        this.reducedAnd = reducedAnd;
        this.reducedXor= reducedXor;
        dstRawStorage = null;
    }

    @Override
    final public void updatePixel(int dstIndex) {

    }

    @Override
    public final void setDstBuffer( @Nullable ISurfaceBuffer dstBuffer) {
        assert  dstBuffer != null;
        super.setDstBuffer(dstBuffer);
        // The cast throws ClassCastException if the buffer's raw storage is not an int array.
        dstRawStorage = (int[]) dstBuffer.getRawStorage();
    }
}
