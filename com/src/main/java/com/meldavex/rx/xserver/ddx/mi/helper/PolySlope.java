/*
 * Holds one polygon edge's dx, dy and kk for edge building.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

public class PolySlope {
    public int dx;
    public int dy; /* y2 - y1 */
    public double  kk;
}
