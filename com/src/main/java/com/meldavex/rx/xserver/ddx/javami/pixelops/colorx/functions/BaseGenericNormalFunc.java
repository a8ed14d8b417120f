/*
 * Precomputes the foreground and background masked by the plane mask, which saves that AND on
 * every calcDest call.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

public class BaseGenericNormalFunc extends BaseGenericFunc {
    protected final int fgandpm;
    protected final int bgandpm;

    protected BaseGenericNormalFunc(int fg, int bg, int pm) {
        super(fg, bg, pm);
        this.fgandpm = fg & pm;
        this.bgandpm = bg & pm;
    }
}
