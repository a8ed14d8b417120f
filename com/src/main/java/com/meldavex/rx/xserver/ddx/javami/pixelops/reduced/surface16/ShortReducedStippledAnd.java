/*
 * Applies an AND with a fixed 16-bit mask to destination pixels picked by a one-bit-per-pixel
 * source bitmap held in int words, top bit first. A set bit ANDs the matching short, and a clear
 * bit leaves it unchanged. setDstBuffer must run before iterate so the cached short array is
 * filled, and updatePixel always throws, so iterate is the only path that changes pixels.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

public class ShortReducedStippledAnd extends ReducedFunc implements IColorxPixelIterator {
    private final short reducedAnd;

    private short []dstRawStorage;

    static final int CHUNK_SIZE = 32;
    /**
     * Bit of the first pixel in a word; the loops shift it with >>> so that it reaches zero after
     * 32 steps, where >> would keep the sign bit set.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

    public ShortReducedStippledAnd(int reducedAnd) {
        super (null);
        this.reducedAnd = (short) reducedAnd;
        this.dstRawStorage = null;
    }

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
        // The offset counts down from the top bit, so offset 5 starts at 1 << 26 and leaves at
        // most 27 bits in this word.
        if (srcIndexBitOffset > 0) {
            src = srcRawStorage[srcIndex++];
            // A zero word selects nothing, so both counters jump past its remaining bits.
            if (src == 0) {
                int skip = CHUNK_SIZE - srcIndexBitOffset;
                dstIndex += skip;
                width -= skip;
           } else {
                for (int bit = 1 << (31 - srcIndexBitOffset); bit != 0 && width > 0; bit >>>= 1, width--) {
                    if ((src & bit) != 0)
                        dstRawStorage[dstIndex] &= reducedAnd;
                    dstIndex += 1;
                }
            }
        }
        while (width >= CHUNK_SIZE) {
            width -= CHUNK_SIZE;
            src = srcRawStorage[srcIndex++]; // srcIndexBitOffset is now == 0
            if ( src == 0) {
                dstIndex += CHUNK_SIZE;
                continue;
           } 
            for (int bit = HIGH_ORDER_BIT; bit != 0; bit >>>= 1) {
                if ((src & bit) != 0)
                    dstRawStorage[dstIndex] &= reducedAnd;
                dstIndex += 1;
            }
        }
        if (width > 0) {
            // Stop bit for the tail: width 3 gives 1 << 28, so bits 31, 30 and 29, three pixels,
            // are tested.
            int mask = 1 << (CHUNK_SIZE - width - 1);
            src = srcRawStorage[srcIndex];
            if (src != 0) {
                for (int bit = HIGH_ORDER_BIT; bit != mask; bit >>>= 1) {
                    if ((src & bit) != 0)
                        dstRawStorage[dstIndex] &= reducedAnd;
                    dstIndex += 1;
                }
            }
        }
    }
}
