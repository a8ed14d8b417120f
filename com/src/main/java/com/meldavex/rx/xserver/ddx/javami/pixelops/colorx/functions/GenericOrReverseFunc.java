/*
 * Computes color OR NOT pixel inside the plane mask, using the foreground when the stencil bit is
 * set and the background otherwise; other bits are kept.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXorReverse with various fg, bg, plane masks
 */
public class GenericOrReverseFunc extends BaseGenericFunc implements IGenericColorxCalculator {
    public GenericOrReverseFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return ((stencilSet ? fg : bg) | ~pixel) & pm | (pixel & notpm);
    }
}
