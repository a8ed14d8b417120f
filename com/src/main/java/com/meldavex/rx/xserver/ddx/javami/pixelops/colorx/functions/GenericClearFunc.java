package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXclear with various fg, bg, plane masks
 */
public class GenericClearFunc extends BaseGenericFunc implements IGenericColorxCalculator {
    public GenericClearFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        // Zeroes every plane in pm. fg, bg and stencilSet have no effect.
        return pixel & notpm;
    }
}
