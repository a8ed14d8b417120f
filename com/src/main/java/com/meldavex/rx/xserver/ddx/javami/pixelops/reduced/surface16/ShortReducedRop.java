/*
 * Base for the 16-bit reduced raster operations: it keeps the AND and XOR masks truncated to
 * shorts and caches the destination short array that subclass iterate loops modify, so
 * setDstBuffer must be called before iterate.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16;

import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.IReducedPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.Nullable;

public abstract class ShortReducedRop extends ReducedFunc implements IReducedPixelIterator {
    /**
     * Keeps the low 16 bits of the int argument, so 0x12345 is stored as 0x2345.
     */
    protected final short reducedAnd;
    protected final short reducedXor;
    protected @Nullable short []dstRawStorage;

    public ShortReducedRop(int reducedAnd, int reducedXor) {
        super (null);
        this.reducedAnd = (short) reducedAnd;
        this.reducedXor = (short) reducedXor;
        this.dstRawStorage = null;
    }

    public final void updatePixel(int dstAddress) {
    }

    /**
     * The raw storage must be a short array, or the cast throws ClassCastException.
     */
    public final void setDstBuffer(@Nullable ISurfaceBuffer dstBuffer) {
        assert dstBuffer != null;
        super.setDstBuffer(dstBuffer);
        this.dstRawStorage = (short[]) dstBuffer.getRawStorage();
    }
}
