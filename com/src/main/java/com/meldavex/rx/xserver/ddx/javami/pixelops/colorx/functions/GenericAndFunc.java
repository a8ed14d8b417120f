/*
 * ANDs each pixel with the foreground when the stencil bit is set and with the background
 * otherwise, only inside the plane mask; bits outside it are kept.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

/**
 * Executes GXand with various fg, bg, plane masks
 */
public class GenericAndFunc extends BaseGenericNormalFunc implements IGenericColorxCalculator {
    public GenericAndFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
    }

    @Override
    public int calcDest(int pixel, boolean stencilSet) {
        return (pixel & (stencilSet ? fgandpm : bgandpm)) | (pixel & notpm);
    }
}
