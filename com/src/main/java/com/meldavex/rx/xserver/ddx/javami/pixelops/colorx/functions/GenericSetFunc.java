package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXset with various fg, bg, plane masks
 */
public class GenericSetFunc extends BaseGenericFunc implements IGenericColorxCalculator {
    public GenericSetFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        // Sets every pm plane to 1. The colors and stencilSet are ignored.
        return pm | (pixel & notpm);
    }
}
