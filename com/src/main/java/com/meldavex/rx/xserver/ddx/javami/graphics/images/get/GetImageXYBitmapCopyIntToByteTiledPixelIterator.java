package com.meldavex.rx.xserver.ddx.javami.graphics.images.get;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledROP;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.structures.Mask;

import org.jetbrains.annotations.NotNull;

/**
 * Special requirements when copying an image in XYBitmap format
 * Requires that only 1 plane be copied
 * planeMask will only contain one bit
 * source format is native int
 * destination format is msb bytes
 */
public class GetImageXYBitmapCopyIntToByteTiledPixelIterator implements ITiledROP, ITiledPixelIterator {
    @NotNull
    protected final byte[] dst;
    @NotNull
    protected final int[] src;

    protected final int shift;

    /**
     * @param planeMask planes to take from source, only one of 32 bits can be set
     * @throws IllegalStateException if the plane mask has more or less than a bit set
     */
    public GetImageXYBitmapCopyIntToByteTiledPixelIterator(int planeMask, ISurfaceBuffer srcBuffer, ISurfaceBuffer dstBuffer) {
        if (Integer.bitCount(planeMask) != 1)
            throw new IllegalStateException("Plane mask must contain a single bit set");

        // Both casts assume int source and byte destination storage; any other storage throws
        // ClassCastException.
        this.src = (int[]) srcBuffer.getRawStorage();
        this.dst = (byte[]) dstBuffer.getRawStorage();

        shift = Mask.trailingZeroes(planeMask);
    }

    @Override
    public void iterate(int dstIndex, int srcIndex, int width) {
        // dstIndex counts bits, filled most significant bit first. Index 10 gives byte 1, bit 5,
        // mask 0x20.
        int dstChunkIndex = dstIndex >> 3;
        int pixelInChunkOffset = 7 - (dstIndex & 7);
        int pixelInChunkMask = (1 << pixelInChunkOffset);

        while (width-- > 0) {
            // The arithmetic shift may fill high bits with the sign, but only bit 0 is tested, so
            // a shift of 31 still works.
            final int value = src[srcIndex++] >> shift;
            // Only the target bit is cleared or set, so neighbouring pixels in the same byte are
            // kept.
            if ((value & 1) == 0)
                dst[dstChunkIndex] &= ~pixelInChunkMask;
            else
                dst[dstChunkIndex] |= pixelInChunkMask;

            // After bit 0 the mask becomes 0, so it restarts at the top bit of the next byte.
            pixelInChunkMask >>>= 1;
            if (pixelInChunkMask == 0) {
                pixelInChunkMask = 0x000000080;
                ++dstChunkIndex;
            }
        }
    }

    /**
     * All copying happens in iterate, so this per-pixel call has nothing to do.
     */
    @Override
    public void updatePixel(int dstIndex, int srcIndex) { }

    /**
     * Writes go straight into the array, so there is no cache to flush.
     */
    @Override
    public void cleanup() {
    }
}
