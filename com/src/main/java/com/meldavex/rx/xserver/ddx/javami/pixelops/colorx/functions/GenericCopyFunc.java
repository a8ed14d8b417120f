/*
 * Replaces the bits inside the plane mask with the foreground or background, chosen by the stencil
 * bit. For example, pm 0x0F, pixel 0xAB and fg 0x35 with the stencil set give 0xA0 | 0x05 = 0xA5.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXcopy with various fg, bg, plane masks
 */
public class GenericCopyFunc extends BaseGenericNormalFunc implements IGenericColorxCalculator {
    public GenericCopyFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return (pixel & notpm) | (stencilSet ? fgandpm : bgandpm);
    }
}
