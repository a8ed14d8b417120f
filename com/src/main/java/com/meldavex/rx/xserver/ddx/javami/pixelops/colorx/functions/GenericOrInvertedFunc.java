/*
 * ORs the complemented foreground or background, limited to the plane mask and chosen by the
 * stencil bit, into the pixel; other bits stay.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXorInverted with various fg, bg, plane masks
 */
public class GenericOrInvertedFunc extends BaseGenericInvertedFunc implements IGenericColorxCalculator {
    public GenericOrInvertedFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return (pixel | (stencilSet ? notfgandpm : notbgandpm)) | (pixel & notpm);
    }
}
