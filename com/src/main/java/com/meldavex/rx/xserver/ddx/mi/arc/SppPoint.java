/*
 * Mutable point with double coordinates used while building arc outlines, with helpers to mirror
 * it, compare it within ArcDef's tolerance and measure angles.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import org.jetbrains.annotations.NotNull;

public class SppPoint {
    public double x;
    public double y;

    public SppPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Quadrant 0 flips y, 1 flips both coordinates and 2 flips x; any other value leaves the point
     * unchanged.
     */
    void mirrorSppPoint(int quadrant) {
        switch(quadrant) {
            case 0: y = -y; break;
            case 1: x = -x; y = -y; break;
            case 2: x = -x; break;
        }
    }

    public boolean isDoublePointEqual(@NotNull SppPoint point) { return ArcDef.isEqual(x,point.x) && ArcDef.isEqual(y,point.y); }

    public SppPoint copy() { return new SppPoint(x,y); }

    public void setTo(@NotNull SppPoint other) {
        this.x = other.x;
        this.y = other.y;
    }

    /**
     * Signed angle at this point from point1 to point2, kept in (-180, 180] with y negated for
     * screen coordinates; from (0,0), point1 (1,0) and point2 (0,-1) give 90.
     */
    public double angleBetween(SppPoint point1, SppPoint point2) {
        double a1 = ArcDef.miDATan2(-(point1.y-y),point1.x-x);
        double a2 = ArcDef.miDATan2(-(point2.y-y),point2.x-x);
        double a = a2-a1;
        if(a<=-180)
            a += 360.0;
        else if(a>180.0) {
            a -= 360.0;
        }
        return a;
    }
}
