package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.copybit;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Copy bits from the src bitmap to the dst bitmap.
 */
public class CopyIntToInt implements ITiledPixelIterator {

    /** Chunk size of a bitmap storage word */
    private static final int CHUNK_SIZE = 32;

    private int[] srcArray;

    /** Integer storage, not readable */
    private int[]  dstArray;

    /**
     * This must run before iterate, which reads and writes these raw arrays directly with no color
     * mapping.
     */
    public void setBuffers(@NotNull ISurfaceBuffer srcBuffer, @NotNull ISurfaceBuffer dstBuffer) {
        this.srcArray = (int[])srcBuffer.getRawStorage();
        this.dstArray = (int[])dstBuffer.getRawStorage();
    }

    public void iterate(int dstIndex, int srcIntIndex, int width) {
        // src offset probably non zero, and dst most likely aligned to word boundary
        final int srcIndexBitOffset = srcIntIndex & 0x1F; // todo: is this ever non-zero
        srcIntIndex >>= 5;

        // dstIndex is split the same way, with the word taken from the high bits and the bit
        // within the word from the low five.
        int dstIntIndex = dstIndex >> 5;

        dstIndex &= 0x1F;

        // offsets are endian based, and so msbs are "first"
        int skew = srcIndexBitOffset - dstIndex;

        // Equal offsets copy words straight across; otherwise each destination word merges two
        // adjacent source words.
        if (dstIndex == srcIndexBitOffset) {
            // the dst and src bit boundaries shfted alignment, either left to right

            // torch-on the src fragment to the dest bits, any excess undeflowing the left shift...
            if (srcIndexBitOffset > 0) {
                // Head: offset 8 with width 10 gives nbits 10, shift 14 and a mask over bits
                // 14..23 counted from the low end.
                final int nbits = Math.min(width, CHUNK_SIZE - srcIndexBitOffset);
                final int shift = Math.max(CHUNK_SIZE - srcIndexBitOffset - width, 0);
                final int mask = ((1 << nbits) - 1) << shift;
                dstArray[dstIntIndex] = (dstArray[dstIntIndex] & ~mask ) | (srcArray[srcIntIndex++] &  mask);
                dstIntIndex++;
                width -= nbits;
            }
            while (width >= CHUNK_SIZE) {
                dstArray[dstIntIndex++] = srcArray[srcIntIndex++];
                width -= CHUNK_SIZE;
            }
            // dest out remaining bits in trailing word
            if (width > 0) {
                // Width 5 masks the top five bits, 0xF8000000.
                final int mask = ((1 << width) - 1) << (CHUNK_SIZE - width);
                dstArray[dstIntIndex] = (dstArray[dstIntIndex] & ~mask) | (srcArray[srcIntIndex] &  mask);
            }
        }

        // the storage is backward to the iteration, start at the msb, which in this case is the right end
        // shift left to right
        else if (skew > 0) {

            int src1 = srcArray[srcIntIndex++];
            while (width > 0) {

                // shift low-order bits of fetched word to the high-order position
                int shiftedSrc = (src1 << skew);

                // ... and append high-order bits from next word, if there is one
                int src2 = 0;
                // The length here is in ints, and past the end the missing bits are filled with 0.
                if (srcIntIndex < srcArray.length) {
                    src2 = srcArray[srcIntIndex++];
                    // -skew acts as 32 - skew because Java uses only the low five bits of a shift
                    // count.
                    shiftedSrc |= (src2 >>> (-skew));
                }

                if (dstIndex == 0&& width >= CHUNK_SIZE) {
                    // perfect word boundary
                    dstArray[dstIntIndex++] = shiftedSrc;  // todo: this should be setword
                    width -= CHUNK_SIZE;
                }
                else { // overflow the dest word boundary at left most

                    // will be 1..CHUNK_SIZE
                    final int nBits = Math.min(CHUNK_SIZE - dstIndex, width);
                    // For dstIndex 6 and width 100, nBits is 26 and the mask covers the low 26
                    // bits; width may then drop below zero, which ends the loop.
                    final int mask = ((1 << nBits) - 1) << (CHUNK_SIZE - nBits - dstIndex);
                    dstArray[dstIntIndex] = (dstArray[dstIntIndex] & ~mask) | (shiftedSrc & mask);

                    // accounting
                    width -= (CHUNK_SIZE - dstIndex);
                    dstIndex = 0;
                    dstIntIndex++;
                }
                src1 = src2;
            }
        }

        // shift right to left
        else {

            skew = -skew;
            int src1 = 0;
            while (width > 0) {

                int src2 = src1;
                // shift low-order bits of fetched word to the high-order position
                // ... and append high-order bits from next word, if there is one
                if (srcIntIndex < srcArray.length) {
                    src1 = srcArray[srcIntIndex++];
                }

                // src2 holds the previous word and src1 supplies the right part. On the first pass
                // src2 is 0, and its bits fall left of dstIndex, outside the mask.
                final int shiftedSrc = (src2 << (-skew)) | (src1 >>> skew);
                if (dstIndex == 0 && width >= CHUNK_SIZE) {
                    // perfect word boundary
                    dstArray[dstIntIndex++] = shiftedSrc;  // todo: this should be setword
                    width -= CHUNK_SIZE;
                }
                else {
                    // overflow the dest word boundary at left most
                    final int nBits = Math.min(CHUNK_SIZE - dstIndex, width); // will be 1..CHUNK_SIZE
                    final int mask = ((1 << nBits) - 1) << (CHUNK_SIZE - nBits - dstIndex);
                    dstArray[dstIntIndex] = (dstArray[dstIntIndex] & ~mask) | (shiftedSrc & mask);

                    // accounting
                    width -= (CHUNK_SIZE - dstIndex);
                    dstIndex = 0;
                    dstIntIndex++;
                }
            }
        }
    }
}
