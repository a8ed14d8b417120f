package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.copybit;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * An iterator implementation that translates a src byte store into a pixel source for
 * a dst bitbmap as follows...
 *
 * A set src bit selects the foreground, [fgPixels] (all ones unless fgPixel is 0).
 * A clear src bit selects the background, [bgPixels] (all ones unless bgPixel is 0).
 */
public class CopyByteToInt implements IColorxPixelIterator {

    /** Chunk size of a bitmap storage word */
    private static final int CHUNK_SIZE = 32;

    private ISurfaceBuffer srcBuffer;
    private byte[] srcArray;

    /** Integer storage, not readable */
    private int[]  dstArray;

    /** Capture the passed in value of the foreground for code clarity and immutability */
    private final int fgPixels;

    /** Capture the passed in value of the background for code clarity and immutability */
    private final int bgPixels;

    public CopyByteToInt(int fgPixel, int bgPixel) {
        // Any non-zero pixel becomes all ones, so each source bit maps to one destination bit
        // rather than to a pixel value.
        this.fgPixels = ((fgPixel == 0) ? 0 : -1);
        this.bgPixels = ((bgPixel == 0) ? 0 : -1);
    }

    /**
     * This must run before iterate, because iterate writes dstArray and get() reads this
     * srcBuffer, not the iterate parameter.
     */
    public void setBuffers(@NotNull ISurfaceBuffer srcBuffer, @NotNull ISurfaceBuffer dstBuffer) {
        this.srcArray = (byte[])srcBuffer.getRawStorage();
        this.dstArray = (int[])dstBuffer.getRawStorage();
        this.srcBuffer = srcBuffer;
    }

    /**
     * @param dstIndex pixel bit offset
     * @param srcIndex byte offset
     * @param width bit count
     */
    public final void iterate(int dstIndex, ISurfaceBuffer srcBuffer, int srcIndex, int srcIndexBitOffset, int width) {

        // dstIndex is a bit position: 70 becomes word 2, bit 6.
        int dstIntIndex = dstIndex >> 5;
        dstIndex &= 0x1F;

        // offsets are endian based, and so msbs are "first"
        int skew = srcIndexBitOffset - dstIndex;

        // Positive skew means the source starts further into its word than the destination.
        if (dstIndex == srcIndexBitOffset) {
            // the dst and src bit boundaries shfted alignment, either left to right

            // torch-on the src fragment to the dest bits, any excess undeflowing the left shift...
            if (srcIndexBitOffset > 0) {
                // Aligned head: offset 8 with width 10 gives nbits 10, shift 14 and a mask over
                // bits 14..23; with width 100 it gives nbits 24 and shift 0.
                final int nbits = Math.min(width, CHUNK_SIZE - srcIndexBitOffset);
                final int shift = Math.max(CHUNK_SIZE - srcIndexBitOffset - width, 0);
                final int mask = ((1 << nbits) - 1) << shift;
                dstArray[dstIntIndex] = (dstArray[dstIntIndex] & ~mask ) | (get(srcIndex++) &  mask);
                dstIntIndex++;
                width -= nbits;
            }
            while (width >= CHUNK_SIZE) {
                dstArray[dstIntIndex++] = get(srcIndex++);
                width -= CHUNK_SIZE;
            }
            // dest out remaining bits in trailing word
            if (width > 0) {
                // The tail keeps the first width bits from the top, so width 5 masks 0xF8000000.
                final int mask = ((1 << width) - 1) << (CHUNK_SIZE - width);
                dstArray[dstIntIndex] = (dstArray[dstIntIndex] & ~mask) | (get(srcIndex) &  mask);
            }
        }

        // the storage is backward to the iteration, start at the msb, which in this case is the right end
        // shift left to right
        else if (skew > 0) {

            // This counts 4-byte words in the raw byte storage, and srcIndex is compared in those
            // units.
            final int srcLength = srcArray.length >> 2;
            int src1 = get(srcIndex++);
            while (width > 0) {

                // shift low-order bits of fetched word to the high-order position
                int shiftedSrc = (src1 << skew);

                // ... and append high-order bits from next word, if there is one
                int src2 = 0;
                if (srcIndex < srcLength) {
                    src2 = get(srcIndex++);
                    // Java uses only the low five bits of a shift count, so -skew acts as 32 -
                    // skew; skew 3 shifts right by 29.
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
                    // bits.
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
            final int srcLength = srcArray.length >> 2;
            int src1 = 0;
            while (width > 0) {

                // shift low-order bits of fetched word to the right side
                int src2 = src1;

                // shift low-order bits of fetched word to the high-order position
                // ... and append high-order bits from next word, if there is one
                if (srcIndex < srcLength) {
                    src1 = get(srcIndex++);
                }

                // On the first pass src2 is 0; its skew bits land left of dstIndex, outside the
                // mask.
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

    private int get(int index) {
        final int msbByteValue = srcBuffer.get(index);
        // A set source bit takes the foreground bit and a clear one takes the background bit: fg 5
        // with bg 0 passes the word through, and fg 0 with bg 7 inverts it.
        return (msbByteValue & fgPixels) | (~msbByteValue & bgPixels);
    }
}
