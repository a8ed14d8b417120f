/*
 * Polygon vertex with fractional x and y; copy overwrites both.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import org.jetbrains.annotations.NotNull;

public class PolyVertex {
     public double x;
     public double y;

    public void copy(@NotNull PolyVertex src) {
        x = src.x;
        y = src.y;
    }
}
