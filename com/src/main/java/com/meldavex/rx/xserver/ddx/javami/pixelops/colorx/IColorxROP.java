package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx;

/**
 * Iterates over pixels within a bitmap and updates pixels
 * using the colorx stencil and ALU ROP operations.
 *
 */
public interface IColorxROP {

    /**
     * When iterating over a bitmap, this method invoked once per operation.
     *
     * @param dstIndex Pixel index in the dst bitmap.
     * @param stencilSet true if source stencil is set.
     */
    void updatePixel(int dstIndex, boolean stencilSet);

    /**
     * Called to enable any writes to the dst bitmap to be calculated.
     * Sometimes a normalizing algorithm condenses writes to a large contiguous area.
     */
    void cleanup();
}
