/*
 * Computes NOT(pixel AND color) inside the plane mask, written as ~color | ~pixel, with the color
 * chosen by the stencil bit; bits outside the mask are kept from the pixel.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXnand with various fg, bg, plane masks
 */
public class GenericNandFunc extends BaseGenericFunc implements IGenericColorxCalculator {
    protected final int notfg;
    protected final int notbg;

    public GenericNandFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
        notfg = ~fg;
        notbg = ~bg;
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return ((stencilSet ? notfg : notbg) | ~pixel) & pm | (pixel & notpm);
    }
}
