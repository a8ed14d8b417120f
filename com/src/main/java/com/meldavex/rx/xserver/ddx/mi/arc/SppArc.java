/*
 * Approximates an elliptic arc given in degrees by a polyline whose points lie about one unit
 * apart along the larger radius, appended after any points already in the passed array.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import org.jetbrains.annotations.Nullable;

public class SppArc {
    private final double x;
    private final double y;
    private final double width;
    private final double height;
    private final double angle1;
    private final double angle2;

    public SppArc(double x,double y,double w,double h,double a1,double a2) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        angle1 = a1;
        angle2 = a2;
    }

    @Nullable
    public SppPoint[] miGetArcPts(@Nullable SppPoint[] ppPts) {
        int cpt = (ppPts == null ? 0 : ppPts.length);
        double st = -angle1;
        double et = -angle2;
        double cdt = width;
        SppPoint[] poly;

        if (height > cdt)
            cdt = height;
        cdt /= 2.0;
        if(cdt<=0)
            return null;
        if (cdt < 1.0)
            cdt = 1.0;
        // The step is the angle whose sine is one over the larger half-axis, evened out over the
        // sweep; width 20, height 10 and angle2 90 give 16 steps of -5.625 degrees and 17 points.
        double dt = ArcDef.miDASin( 1.0 / cdt); /* minimum step */
        int count = (int) (et / dt);
        count = Math.abs(count) + 1;
        dt = et / count;
        count++;
        cdt = 2.0 * ArcDef.miDCos( dt);
        poly = new SppPoint[cpt + count];
        if (cpt > 0) {
            System.arraycopy(ppPts, 0, poly, 0, cpt);
        }
        double xc = width / 2.0;
        double yc = height / 2.0;
        double x0 = xc * ArcDef.miDCos(st);
        double y0 = yc * ArcDef.miDSin(st);
        double x1 = xc * ArcDef.miDCos(st + dt);
        double y1 = yc * ArcDef.miDSin(st + dt);
        xc += x;
        yc += y;
        poly[cpt] = new SppPoint(xc + x0, yc + y0);
        poly[cpt + 1] = new SppPoint(xc + x1, yc + y1);
        int i;
        // Each later point comes from p(n+1) = 2cos(dt)·p(n) − p(n−1), which holds for each
        // coordinate of an evenly sampled ellipse.
        for (i = 2; i < count; i++) {
            double x2 = (cdt * x1) - x0;
            double y2 = (cdt * y1) - y0;
            poly[cpt + i] = new SppPoint(xc + x2, yc + y2);
            x0 = x1;
            y0 = y1;
            x1 = x2;
            y1 = y2;
        }
        // The last point is replaced to drop accumulated error: for a full turn it becomes the
        // array's first element, otherwise it is computed directly from the end angle.
        if (Math.abs(angle2) >= 360.0) {
            poly[cpt + i - 1] = poly[0];
        } else {
            poly[cpt + i - 1].x = (width / 2.0) * ArcDef.miDCos(st + et) + xc;
            poly[cpt + i - 1].y = (height / 2.0) * ArcDef.miDSin(st + et) + yc;
        }
        return poly;
    }
}
