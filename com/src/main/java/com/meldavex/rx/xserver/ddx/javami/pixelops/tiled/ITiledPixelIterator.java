/*
 * Contract for applying an operation across a run of w pixels.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled;

public interface ITiledPixelIterator {
    void iterate(int dstStartPos, int srcStartPos, int w);
}
