/*
 * ORs the plane-masked foreground or background, chosen by the stencil bit, into the pixel; only
 * masked bits can be added, so the other bits stay.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXor with various fg, bg, plane masks
 */
public class GenericOrFunc extends BaseGenericNormalFunc implements IGenericColorxCalculator {
    public GenericOrFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return (pixel | (stencilSet ? fgandpm : bgandpm)) | (pixel & notpm);
    }
}
