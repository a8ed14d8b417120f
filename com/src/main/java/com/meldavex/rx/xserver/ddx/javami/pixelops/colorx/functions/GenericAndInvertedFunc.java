/*
 * ANDs each pixel with the complemented foreground or background, chosen by the stencil bit,
 * inside the plane mask; bits outside the mask stay as they were.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXandInverted with various fg, bg, plane masks
 */
public class GenericAndInvertedFunc extends BaseGenericInvertedFunc implements IGenericColorxCalculator {
    public GenericAndInvertedFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return (pixel & (stencilSet ? notfgandpm : notbgandpm)) | (pixel & notpm);
    }
}
