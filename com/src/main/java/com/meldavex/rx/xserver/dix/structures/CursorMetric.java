/*
 * Immutable public width, height and hotspot values. There is no equals override, so instances
 * compare by identity.
 */
package com.meldavex.rx.xserver.dix.structures;

/*
    Cursor size and hotspot.
*/
public class CursorMetric {
    public final int width;
    public final int height;
    public final int xhot;
    public final int yhot;

    public CursorMetric(int width, int height, int xhot, int yhot) {
        this.width = width;
        this.height = height;
        this.xhot = xhot;
        this.yhot = yhot;
    }
}
