/*
 * Complements the pixel and ANDs it with the foreground or background, chosen by the stencil bit,
 * inside the plane mask; other bits are kept.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXandReverse with various fg, bg, plane masks
 */
public class GenericAndReverseFunc extends BaseGenericNormalFunc implements IGenericColorxCalculator {
    public GenericAndReverseFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return (~pixel & (stencilSet ? fgandpm : bgandpm)) | (pixel & notpm);
    }
}
