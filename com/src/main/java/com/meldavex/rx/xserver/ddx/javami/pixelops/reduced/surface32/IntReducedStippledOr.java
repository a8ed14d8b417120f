/*
 * ORs a fixed value into destination int pixels whose matching bit is set in a one-bit-per-pixel
 * source, and skips pixels whose bit is clear. iterate handles the run as a leading partial source
 * word starting at srcIndexBitOffset, a sequence of whole 32-bit words, and a trailing partial
 * word, always testing the high-order bit first. Zero words jump 32 pixels, or what remains of the
 * first word, at once. setDstBuffer has to be called before iterate to load the destination array.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

public class IntReducedStippledOr extends ReducedFunc implements IColorxPixelIterator {
    private final int reducedXor;
    private int[] dstRawStorage;
    final static int CHUNK_SIZE = 32;
    /**
     * Bit for the first pixel of a word; >>> shifts keep the moving bit single.
     */
    final static int HIGH_ORDER_BIT = 0x80000000;


    public IntReducedStippledOr(int reducedXor) {
        super(null);
        this.reducedXor = reducedXor;
        dstRawStorage = null;
    }

    @Override
    public void setDstBuffer(ISurfaceBuffer dstBuffer) {
        super.setDstBuffer(dstBuffer);
        dstRawStorage = (int[])dstBuffer.getRawStorage();
    }

    @Override
    public void updatePixel(int dstIndex) {
        // Writing is done only by iterate; calling this single-pixel hook throws.
        throw new RuntimeException("should not be called");
    }

    @Override
    public void iterate(int dstIndex, ISurfaceBuffer srcBuffer, int srcIndex, int srcIndexBitOffset, int width) {
        int src;
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // Handles the part of the first source word that lies at or after srcIndexBitOffset.
        if(srcIndexBitOffset > 0){
            src = srcRawStorage[srcIndex++];
            if(src == 0){
                // For example, offset 20 leaves 12 pixels in this word. If width is smaller, width
                // becomes negative and nothing further is written.
                final int skip = CHUNK_SIZE - srcIndexBitOffset;
                dstIndex += skip;
                width -= skip;
            }else {
                // The mask begins at bit 31 - offset; the loop exits after bit 0 or once width is
                // used up.
                for (int i = (HIGH_ORDER_BIT >>> srcIndexBitOffset); ((i != 0) && (width > 0)); i >>>= 1, width--) {
                    if((src & i) != 0){
                        dstRawStorage[dstIndex] |= reducedXor;
                    }
                    ++dstIndex;
                }
            }
        }

        // Full words: every word maps to 32 consecutive destination pixels.
        while (width >= CHUNK_SIZE) {
            width -= CHUNK_SIZE;
            src = srcRawStorage[srcIndex++];
            if(src == 0){
                dstIndex += CHUNK_SIZE;
            }else {
                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if((src & i) != 0){
                        dstRawStorage[dstIndex] |= reducedXor;
                    }
                    ++dstIndex;
                }
            }
        }

        // For width 1 the stop mask is 1 << 30, so only bit 31 is tested; in general bits 31 down
        // to 32 - width are tested.
        if (width > 0) {
            /* one more partial chunk */
            final int lastChunkMask = 1 << (CHUNK_SIZE - width - 1);

            // Last source word touched, so srcIndex is not incremented.
            src = srcRawStorage[srcIndex];
            if(src != 0){
                for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if((src & i) != 0){
                        dstRawStorage[dstIndex] |= reducedXor;
                    }
                    ++dstIndex;
                }
            }
        }

    }
}
