/*
 * Stores the foreground, the background and the plane mask, and precomputes notpm, the complement
 * that marks pixel bits the color functions keep unchanged.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions;

public class BaseGenericFunc {
    protected final int fg;
    protected final int bg;
    protected final int pm;
    protected final int notpm;

    protected BaseGenericFunc(int fg, int bg, int pm) {
        this.fg = fg;
        this.bg = bg;
        this.pm = pm;
        this.notpm = ~pm;
    }
}
