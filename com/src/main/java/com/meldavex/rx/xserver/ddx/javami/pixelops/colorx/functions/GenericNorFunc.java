/*
 * Computes NOT(pixel OR color) inside the plane mask as ~pixel AND ~color, with the color chosen
 * by the stencil bit; other bits are kept.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXnor with various fg, bg, plane masks
 */
public class GenericNorFunc extends BaseGenericInvertedFunc implements IGenericColorxCalculator {
    public GenericNorFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return (~pixel & (stencilSet ? notfgandpm : notbgandpm)) | (pixel & notpm);
    }
}
