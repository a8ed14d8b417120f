/*
 * XORs a fixed 16-bit value into destination pixels picked by a one-bit-per-pixel source bitmap of
 * int words, top bit first, and leaves pixels under clear bits alone, so running the same call
 * twice restores them. setDstBuffer must run first to cache the short array, and updatePixel
 * always throws.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

public class ShortReducedStippledXor extends ReducedFunc implements IColorxPixelIterator {
    private final short reducedXor;

    private short []dstRawStorage;

    static final int CHUNK_SIZE = 32;
    /**
     * The loops shift it with >>> so that it reaches zero after 32 steps.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

    public ShortReducedStippledXor(int reducedXor) {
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
     * Consumes the rest of a partly used first word, then whole words, then the leading bits of a
     * last word; zero words skip the bit loop.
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
                // Offset 5 starts at bit 1 << 26, and the width check ends spans that finish
                // inside this word.
                for (int bit = 1 << (31 - srcIndexBitOffset); bit != 0 && width > 0; bit >>>= 1, width--) {
                    if ((src & bit) != 0)
                        dstRawStorage[dstIndex] ^= reducedXor;
                    dstIndex += 1;
                }
            }
        }
        // Word-aligned from here, so each pass takes 32 pixels.
        while (width >= CHUNK_SIZE) {
            width -= CHUNK_SIZE;
            src = srcRawStorage[srcIndex++]; // srcIndexBitOffset is now == 0
            if (src == 0) {
                dstIndex += CHUNK_SIZE;
                continue;
           } 
            for (int bit = HIGH_ORDER_BIT; bit != 0; bit >>>= 1) {
                if ((src & bit) != 0)
                    dstRawStorage[dstIndex] ^= reducedXor;
                dstIndex += 1;
            }
        }
        if (width > 0) {
            // Stop bit for the tail: width 3 gives 1 << 28, which tests bits 31 to 29.
            int mask = 1 << (CHUNK_SIZE - width - 1);
            src = srcRawStorage[srcIndex];
            if (src != 0) {
                for (int bit = HIGH_ORDER_BIT; bit != mask; bit >>>= 1) {
                    if ((src & bit) != 0)
                        dstRawStorage[dstIndex] ^= reducedXor;
                    dstIndex += 1;
                }
            }
        }
    }
}
