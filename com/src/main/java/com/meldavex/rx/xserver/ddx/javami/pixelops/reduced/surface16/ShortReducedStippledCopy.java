/*
 * Writes a fixed 16-bit value into destination pixels picked by a one-bit-per-pixel source bitmap
 * held in int words, top bit first, while pixels under clear bits keep their value. setDstBuffer
 * must run before iterate to fill the cached short array, and updatePixel always throws.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

public class ShortReducedStippledCopy extends ReducedFunc implements IColorxPixelIterator {
    /**
     * Stored as its low 16 bits, so 0x12345 becomes 0x2345.
     */
    private final short reducedXor;

    private short []dstRawStorage;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    public ShortReducedStippledCopy(int reducedXor) {
        super (null);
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
     * Handles a partly used first word, then whole 32-bit words, then the leading bits of one last
     * word, and skips zero words without a bit loop.
     */
    public void iterate(int dstIndex, ISurfaceBuffer srcBuffer, int srcIndex, int srcIndexBitOffset, int width) {
        int src;
        int []srcRawStorage = (int[]) srcBuffer.getRawStorage();
        if (srcIndexBitOffset > 0) {
            src = srcRawStorage[srcIndex++];
            if (src == 0) {
                int skip = CHUNK_SIZE - srcIndexBitOffset;
                dstIndex += skip;
                width -= skip;
           } else {
                // Starts offset bits below the top bit (offset 5 gives 1 << 26) and also stops
                // when width runs out inside this word.
                for (int bit = 1 << (31 - srcIndexBitOffset); bit != 0 && width > 0; bit >>>= 1, width--) {
                    if ((src & bit) != 0)
                        dstRawStorage[dstIndex] = reducedXor;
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
                    dstRawStorage[dstIndex] = reducedXor;
                dstIndex += 1;
            }
        }
        if (width > 0) {
            // Stop bit for the tail: width 3 gives 1 << 28, so bits 31 to 29 are tested.
            int mask = 1 << (CHUNK_SIZE - width - 1);
            src = srcRawStorage[srcIndex];
            if (src != 0) {
                for (int bit = HIGH_ORDER_BIT; bit != mask; bit >>>= 1) {
                    if ((src & bit) != 0)
                        dstRawStorage[dstIndex] = reducedXor;
                    dstIndex += 1;
                }
            }
        }
    }
}
