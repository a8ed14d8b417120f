/*
 * XORs the pixel with the plane-masked foreground or background chosen by the stencil bit, so only
 * bits inside the mask can toggle.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXxor with various fg, bg, plane masks
 */
public class GenericXorFunc extends BaseGenericNormalFunc implements IGenericColorxCalculator {
    public GenericXorFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return (pixel ^ (stencilSet ? fgandpm : bgandpm)) | (pixel & notpm);
    }
}
