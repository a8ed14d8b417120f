/*
 * XORs the pixel with the complemented foreground or background inside the plane mask, chosen by
 * the stencil bit; XOR with zero leaves bits outside the mask unchanged.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXequiv with various fg, bg, plane masks
 */
public class GenericEquivFunc extends BaseGenericInvertedFunc implements IGenericColorxCalculator {
    public GenericEquivFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return (pixel ^ (stencilSet ? notfgandpm : notbgandpm)) | (pixel & notpm);
    }
}
