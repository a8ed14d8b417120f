/*
 * Value-mask bits, each 1 << ordinal: CWX is 1, CWStackMode is 64.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

public enum ConfigureWindowAttributes {
    CWX,
    CWY,
    CWWidth,
    CWHeight,
    CWBorderWidth,
    CWSibling,
    CWStackMode;

    public int getMask() {
        return 1 << ordinal();
    }
}
