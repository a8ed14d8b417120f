/*
 * ORs a fixed 16-bit value into destination pixels picked by a one-bit-per-pixel source bitmap of
 * int words, top bit first, and clear bits leave pixels unchanged. setDstBuffer must be called
 * first so the short array is cached, and updatePixel always throws.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

public class ShortReducedStippledOr extends ReducedFunc implements IColorxPixelIterator {
    private final short reducedXor;

    private short []dstRawStorage;

    static final int CHUNK_SIZE = 32;
    /**
     * First-pixel bit of a word; >>> shifts it to zero after 32 steps, where >> would keep the
     * sign bit set.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

    public ShortReducedStippledOr(int reducedXor) {
        super (null);
        this.reducedXor = (short) reducedXor;
        this.dstRawStorage = null;
    }

    /**
     * The raw storage must be a short array, or the cast throws ClassCastException.
     */
    public void setDstBuffer(ISurfaceBuffer dstBuffer) {
        super.setDstBuffer(dstBuffer);
        this.dstRawStorage = (short[]) dstBuffer.getRawStorage();
    }

    public void updatePixel(int dstIndex) {
        throw new RuntimeException("should not be called");
    }

    public void iterate(int dstIndex, ISurfaceBuffer srcBuffer, int srcIndex, int srcIndexBitOffset, int width) {
        int src;
        int []srcRawStorage = (int[]) srcBuffer.getRawStorage();
        if (srcIndexBitOffset > 0) {
            src = srcRawStorage[srcIndex++];
            // A zero word sets nothing, so both counters skip its remaining bits.
            if (src == 0) {
                int skip = CHUNK_SIZE - srcIndexBitOffset;
                dstIndex += skip;
                width -= skip;
           } else {
                for (int bit = 1 << (31 - srcIndexBitOffset); bit != 0 && width > 0; bit >>>= 1, width--) {
                    if ((src & bit) != 0)
                        dstRawStorage[dstIndex] |= reducedXor;
                    dstIndex += 1;
                }
            }
        }
        // The source is word-aligned from here, so each pass takes 32 pixels.
        while (width >= CHUNK_SIZE) {
            width -= CHUNK_SIZE;
            src = srcRawStorage[srcIndex++]; // srcIndexBitOffset is now == 0
            if ( src == 0) {
                dstIndex += CHUNK_SIZE;
                continue;
           } 
            for (int bit = HIGH_ORDER_BIT; bit != 0; bit >>>= 1) {
                if ((src & bit) != 0)
                    dstRawStorage[dstIndex] |= reducedXor;
                dstIndex += 1;
            }
        }
        if (width > 0) {
            // Stop bit for the tail: width 5 gives 1 << 26, so bits 31 to 27, five pixels, are
            // tested.
            int mask = 1 << (CHUNK_SIZE - width - 1);
            src = srcRawStorage[srcIndex];
            if (src != 0) {
                for (int bit = HIGH_ORDER_BIT; bit != mask; bit >>>= 1) {
                    if ((src & bit) != 0)
                        dstRawStorage[dstIndex] |= reducedXor;
                    dstIndex += 1;
                }
            }
        }
    }
}
