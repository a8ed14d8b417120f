package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the traversal of a linear bitmap using an inverse of the ROP function.
 */
public class ColorxPixelIterator implements IColorxPixelIterator {

    @NotNull public static final String NULLROPFUNCTIONERROR =
        "A ROP function must be given, else downstream IRectangleGCOp.init() functions fail";

    /** Chunk size of a bitmap storage word */
    static final int CHUNK_SIZE = 32;

    /** High order bit marker */
    static final int HIGH_ORDER_BIT = 0x80000000;

    /**
     * Don't update this ROP while it is in use
     */
    protected final IColorxROP functor;

    /**
     * Factory method to produce a iterator that invokes the ROP function.
     * @param func The ROP function wrapper, must be given.
     * @return Iterator that calls a ROP functio zero or more times per scanline.
     * @throws IllegalStateException If the ROP function is null.
     */
    @Nullable
    public static IColorxPixelIterator factory(@Nullable IColorxROP func) {
        if (func == null) {
            throw new IllegalStateException(NULLROPFUNCTIONERROR);
        }
        final IColorxPixelIterator result;
        // A ROP that is its own iterator, such as clear or noop, replaces this bit loop entirely.
        if (func instanceof IColorxPixelIterator) {
            result = (IColorxPixelIterator)func;
        }
        else {
            result = new ColorxPixelIterator(func);
        }
        return result;
    }

    public ColorxPixelIterator(IColorxROP functor) {
        this.functor = functor;
    }

    /**
     * Source bits are read MSB first, so bit 31 of a word is its first pixel. The phases run in
     * order: partial first word, whole words, then partial last word.
     */
    public final void iterate(int dstIndex, ISurfaceBuffer srcBuffer, int srcIndex, int srcIndexBitOffset, int width) {
        // process the pixels in the start word
        if (srcIndexBitOffset > 0) {
            int src = srcBuffer.get(srcIndex++);
            // The offset counts skipped leading bits. Offset 3 starts at 1<<28 and yields at most
            // 29 pixels, and width stops the loop early if the span ends in this word.
            for (int i = (1 << (CHUNK_SIZE - 1 - srcIndexBitOffset)); i != 0 && width > 0 /*check for edge*/; i >>>= 1, width--) {
                functor.updatePixel(dstIndex++,(src & i) != 0);
            }
        }

        // process whole words
        while (width >= CHUNK_SIZE) {
            width -= CHUNK_SIZE;
            int src = srcBuffer.get(srcIndex++);
            // The unsigned shift brings the marker to 0 after 32 steps; a signed shift would keep
            // the sign bit and never end.
            for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                functor.updatePixel(dstIndex++, (src & i) != 0);
            }
        }

        // process any remaining bits in last word of linear storage
        if (width > 0) {
            // The loop stops one bit past the last pixel: width 5 gives 1<<26, visiting bits 31
            // down to 27. This point is reached only for width 1..31.
            final int lastChunkMask = 1 << (CHUNK_SIZE - width - 1);
            int src = srcBuffer.get(srcIndex);
            for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                functor.updatePixel(dstIndex++, (src & i) != 0);
            }
        }
        functor.cleanup();
    }
}
