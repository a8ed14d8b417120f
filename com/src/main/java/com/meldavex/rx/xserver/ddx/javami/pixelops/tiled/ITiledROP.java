/*
 * Per-pixel raster-operation contract plus a hook called after each run.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled;

public interface ITiledROP {
    void updatePixel(int dstPos, int srcPos);
    void cleanup();
}
