/*
 * Fills a run of 1-bit pixels, packed 32 per storage element with the first pixel in the top bit,
 * by clearing or setting all of them according to one bit of reducedXor.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface1;

import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32.IntReducedRop;

public class BitReducedCopyNoPM extends IntReducedRop {
    public BitReducedCopyNoPM(int reducedXor) {
        // Only bit 0 of the value is kept: 0 makes iterate clear pixels, 1 makes it set them.
        super(0, reducedXor & 1);
    }

    public void iterate(int dstIndex, int width) {
        if (width <= 0) return;
        assert dstRawStorage != null;
        int chunkIndex = dstIndex >> 5; // chunk is 32 addresses
        if ((dstIndex & 0x1F) != 0) { // process to multiple of 32
            // shift + 1 is the number of pixels left in this element; for dstIndex 37 the offset
            // is 5 and shift is 26, so 27 remain.
            int shift = 31 - (dstIndex & 0x1F);
            int pixelsProcessed = Math.min(width, shift + 1);
            int mask = (1 << pixelsProcessed) - 1;
            // Aligns the run to start at the offset: width 10 at offset 5 gives 0x3FF << 17, which
            // covers bits 26 down to 17.
            mask <<= Math.max(0, shift + 1 - width);
            if (reducedXor == 0)
                dstRawStorage[chunkIndex] &= ~mask;
            else
                dstRawStorage[chunkIndex] |= mask;
            width -= pixelsProcessed;
            chunkIndex++;
       }
        int chunk = reducedXor == 0 ? 0 : 0xFFFFFFFF;
        while (width >= 32) {
            dstRawStorage[chunkIndex++] = chunk;
            width -= 32;
       }
        if (width > 0) {
            // The tail covers the top width bits of the last element, so width 3 gives 0xE0000000.
            int mask = (1 << width) - 1;
            mask <<= 32 - width;
            if (reducedXor == 0)
                dstRawStorage[chunkIndex] &= ~mask;
            else
                dstRawStorage[chunkIndex] |= mask;
        }
    }
}
