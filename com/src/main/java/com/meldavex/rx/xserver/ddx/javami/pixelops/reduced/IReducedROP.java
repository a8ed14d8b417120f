package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced;

/**
 * Applies a raster op per pixel. Call cleanup when done so that temporary state is released.
 */
public interface IReducedROP {

    /**
     * Updates a pixel with just the rop color func.
     */
    void updatePixel(final int pixel);

    /**
     * Clean up any "temporary" state/resources.
     */
    void cleanup();
}
