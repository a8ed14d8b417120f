/*
 * Applies (pixel & AND) ^ XOR, with both masks cut to 16 bits, to destination pixels picked by a
 * one-bit-per-pixel source bitmap of int words, top bit first, and clear bits leave pixels alone.
 * setDstBuffer must run before iterate, and updatePixel always throws.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

public class ShortReducedStippledSet extends ReducedFunc implements IColorxPixelIterator {
    /**
     * For example, AND 0xFF00 with XOR 0x00FF turns pixel 0x1234 into 0x12FF.
     */
    private final short reducedAnd;
    private final short reducedXor;

    private short []dstRawStorage;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    public ShortReducedStippledSet(int reducedAnd, int reducedXor) {
        super (null);
        this.reducedAnd = (short) reducedAnd;
        this.reducedXor = (short) reducedXor;
        this.dstRawStorage = null;
    }

    public void setDstBuffer(ISurfaceBuffer dstBuffer) {
        super.setDstBuffer(dstBuffer);
        this.dstRawStorage = (short[]) dstBuffer.getRawStorage();
    }

    public void updatePixel(int dstIndex) {
        throw new RuntimeException("should not be called");
    }

    /**
     * Runs in three phases: the rest of a partly used first word, whole words, then the leading
     * bits of a last word; zero words skip their bit loops.
     */
    public void iterate(int dstIndex, ISurfaceBuffer srcBuffer, int srcIndex, int srcIndexBitOffset, int width) {
        int src;
        int []srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The offset counts from the top bit, so offset 5 starts at 1 << 26 and leaves at most 27
        // bits.
        if (srcIndexBitOffset > 0) {
            src = srcRawStorage[srcIndex++];
            if (src == 0) {
                int skip = CHUNK_SIZE - srcIndexBitOffset;
                dstIndex += skip;
                width -= skip;
           } else {
                for (int bit = 1 << (31 - srcIndexBitOffset); bit != 0 && width > 0; bit >>>= 1, width--) {
                    // The explicit short cast is needed because the expression is computed as an
                    // int.
                    if ((src & bit) != 0)
                        dstRawStorage[dstIndex] = (short)((dstRawStorage[dstIndex] & reducedAnd) ^ reducedXor);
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
                    dstRawStorage[dstIndex] = (short)((dstRawStorage[dstIndex] & reducedAnd) ^ reducedXor);
                dstIndex += 1;
            }
        }
        if (width > 0) {
            // Stop bit for the tail: width 3 gives 1 << 28, so bits 31, 30 and 29 are tested.
            int mask = 1 << (CHUNK_SIZE - width - 1);
            src = srcRawStorage[srcIndex];
            if (src != 0) {
                for (int bit = HIGH_ORDER_BIT; bit != mask; bit >>>= 1) {
                    if ((src & bit) != 0)
                        dstRawStorage[dstIndex] = (short)((dstRawStorage[dstIndex] & reducedAnd) ^ reducedXor);
                    dstIndex += 1;
                }
            }
        }
    }
}
