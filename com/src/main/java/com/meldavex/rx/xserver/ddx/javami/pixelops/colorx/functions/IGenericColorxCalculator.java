/*
 * Maps a destination pixel and its stencil bit to the new pixel value.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

public interface IGenericColorxCalculator {
    int calcDest(int pixel, boolean stencilSet);
}
