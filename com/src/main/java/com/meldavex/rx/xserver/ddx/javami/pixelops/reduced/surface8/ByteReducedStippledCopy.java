package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

/**
 * Writes reducedXor into each 8-bit pixel whose stipple bit is set; clear bits leave the pixel
 * unchanged.
 */
public class ByteReducedStippledCopy extends ReducedFunc implements IColorxPixelIterator {
    private final byte reducedXor;

    private byte[] dstRawStorage;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    public ByteReducedStippledCopy(int reducedXor) {
        super(null);

        this.reducedXor = (byte)reducedXor;

        this.dstRawStorage = null;
    }

    @Override
    public void setDstBuffer(ISurfaceBuffer dstBuffer) {
        super.setDstBuffer(dstBuffer);

        dstRawStorage = (byte[])dstBuffer.getRawStorage();
    }

    @Override
    public void updatePixel(int dstIndex) {
        throw new RuntimeException("should not be called");
    }

    /**
     * Iterates a stipple with a exp copy
     *
     * copy: re-use the foregrond color for all on bits
     *
     */
    @Override
    public void iterate(int dstIndex, ISurfaceBuffer srcBuffer, int srcIndex, int srcIndexBitOffset, int width) {
        // The stipple is int[] words read from the most significant bit first, one bit per
        // destination byte.
        final int srcRawStorage[] = (int[])srcBuffer.getRawStorage();
        int src;

        // get a dump of the first leftover part when not aligned
        if (srcIndexBitOffset > 0) {
            src = srcRawStorage[srcIndex++];

            // shifts are only done on the len (0..31) or 32-len (32..1)
            // shifting by 32 or -32 is a NOP
            if (src == 0) {
                // just blip bits to the end
                final int skip = CHUNK_SIZE - srcIndexBitOffset;

                // An all-zero word writes nothing, so the destination just moves past its
                // remaining bits.
                dstIndex += skip;
                width -= skip;
            } else {
                // we have a partial alignment
                for (int i = 0x00000001 << CHUNK_SIZE - 1 - srcIndexBitOffset; i != 0 && width > 0; i >>>= 1, --width) {
                    if ((src & i) != 0) {
                        dstRawStorage[dstIndex] = reducedXor;
                    }
                    dstIndex += 1;
                }
            }
        }

        // go ahead and do some solid runs
        while (width >= CHUNK_SIZE) {
            width -= CHUNK_SIZE;
            src = srcRawStorage[srcIndex++];

            if (src == 0) {
                // simple accumulate
                dstIndex += CHUNK_SIZE;
            } else {
                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((src & i) != 0) {
                        dstRawStorage[dstIndex] = reducedXor;
                    }
                    dstIndex += 1;
                }
            }
        }

        // plop the final bits at the head end
        if (width > 0) {
            // same as 32-width-1
            final int shift = CHUNK_SIZE - width - 1;
            // This is the last word, so srcIndex is not advanced; width here is 1..31.
            src = srcRawStorage[srcIndex];

            if (src != 0) {
                // Stops before bit shift so exactly width bits are used: width 5 gives shift 26,
                // covering bits 31 down to 27.
                for (int i = HIGH_ORDER_BIT; i != 0x00000001 << shift; i >>>= 1) {
                    if ((src & i) != 0) {
                        dstRawStorage[dstIndex] = reducedXor;
                    }
                    dstIndex += 1;
                }
            }
        }
    }
}
