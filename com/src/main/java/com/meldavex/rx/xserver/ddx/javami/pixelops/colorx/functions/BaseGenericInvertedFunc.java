/*
 * Precomputes the inverted foreground and background, limited to the plane mask, so inverted-color
 * functions need no complement per pixel.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

public class BaseGenericInvertedFunc extends BaseGenericFunc {
    protected final int notfgandpm;
    protected final int notbgandpm;

    public BaseGenericInvertedFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
        this.notfgandpm = ~fg & pm;
        this.notbgandpm = ~bg & pm;
    }
}
