package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced;

/**
 * Manages all details of pixel iteration for the reduced ROP.
 */
public interface IReducedPixelIterator {

    /**
     * Iterator over each pixel in [start,end).
     * @param start The index of the first pixel.
     * @param end The index after the last pixel
     */
    void iterate(int start, int end);
}
