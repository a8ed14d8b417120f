/*
 * Replaces bits inside the plane mask with the complemented foreground when the stencil bit is set
 * and with the complemented background otherwise; other bits stay.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXcopyInverted with various fg, bg, plane masks
 */
public class GenericCopyInvertedFunc extends BaseGenericInvertedFunc implements IGenericColorxCalculator {
    public GenericCopyInvertedFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return (pixel & notpm) | (stencilSet ? notfgandpm : notbgandpm);
    }
}
