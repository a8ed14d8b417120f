package com.meldavex.rx.xserver.ddx.javami.graphics.images.get;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledROP;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.structures.Mask;

/**
 * Special requirements when copying an image in XYBitmap format
 * Requires that only 1 plane be copied
 */
public class GetImageXYBitmapCopyFunc implements ITiledROP {
    protected final ISurfaceBuffer dstBuffer;
    protected final ISurfaceBuffer srcBuffer;

    /**
     * This is the position of the single plane bit; a mask of 0x10 gives a shift of 4.
     */
    protected final int shift;

    /**
     * Pixels in bitmap surface are one bit.
     * @param planeMask planes to take from source, only one of 32 bits can be set
     * @throws IllegalStateException if the plane mask has more or less than a bit set
     */
    protected GetImageXYBitmapCopyFunc(int planeMask, ISurfaceBuffer src, ISurfaceBuffer dst) {
        // A mask of zero fails this check as well as one with several bits.
        if (Integer.bitCount(planeMask) != 1)
            throw new IllegalStateException("Plane mask must contain a single bit set");

        this.srcBuffer = src;
        this.dstBuffer = dst;

        shift = Mask.trailingZeroes(planeMask);
    }

    @Override
    public void updatePixel(int dstIndex, int srcIndex) {
        // Read in destination pixel so that the bits being preserved are retained by the put cycle
        dstBuffer.getPixel(dstIndex);
        // The shift moves the selected plane into bit 0 of the value written.
        dstBuffer.putPixel(srcBuffer.getPixel(srcIndex) >> shift);
    }

    @Override
    public void cleanup() {
        // Pending cached writes are pushed to storage only by this flush.
        dstBuffer.flushCache();
    }
}
