package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

/**
 * Top level iterator that constructs the scanline bits, starting from a storage location and offset from a tile.
 */
public interface IColorxPixelIterator {

    /**
     * Update 'count' pixels in the destination bodemap starting at the first pixel,
     * given a source bitmap, background and foreground.
     *
     * @param dstIndex Offset in dst bitmap in pixels
     * @param srcBuffer Contains foreground values for stencil.
     * @param srcIndex The start storage word within srcBuffer.
     * @param srcIndexBitOffset The right shifted amount which should be zeroed when
     *                          applying the initial mask.
     * @param width The hint of how many pixels to process.
     */
    void iterate(int dstIndex, ISurfaceBuffer srcBuffer, int srcIndex, int srcIndexBitOffset, int width);
}
