/*
 * Complements every pixel bit inside the plane mask and keeps the rest; the stencil flag and both
 * colors are not used.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXinvert with various fg, bg, plane masks
 */
public class GenericInvertFunc extends BaseGenericNormalFunc implements IGenericColorxCalculator {
    public GenericInvertFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return (~pixel & pm) | (pixel & notpm);
    }
}
