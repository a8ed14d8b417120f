/*
 * Double-precision filled-arc stepper. The constructor seeds the error terms from the arc size and
 * start row; each miFillArcStep moves one row and widens x while the error stays non-negative.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.X_Arc;

public class MiFillArcDRec extends MiFillArcRec
{
    private final double ym;
    private final double xm;
    private double e, yk, xk;

    public MiFillArcDRec(Drawable drawable, GC gc, X_Arc xarc) {
        super(drawable, gc, xarc);

        // Both products are formed in double, so eight times a squared side cannot wrap around as
        // int arithmetic would for large arcs.
        ym = (double) arc.width * (arc.width << 3);
        xm = (double) arc.height * (arc.height << 3);
        yk = (double)y * ym;
        if(dy == 0) {
            yk -= ym / 2.0;
        }
        if(dx == 0) {
            xk = 0;
            e = -xm / 8.0;
        } else {
            y++;
            yk += ym;
            xk = -xm / 2.0;
            e = xk - yk;
        }
    }

    @Override
    protected void miFillArcStep() {
        e += yk;
        while(e >= 0) {
            x++;
            xk -= xm;
            e += xk;
        }
        y--;
        yk -= ym;
        // The span width is 2x + dx; an error exactly equal to xk is a tie, and one pixel is
        // dropped while the span is wider than one.
        slw = (x << 1) + dx;
        if(MiComputeArcs.dbEquals(e, xk) && slw > 1) {
            slw--;
        }
    }

    @Override
    protected boolean isFillArcLower() {
        return y + dy != 0 && (slw > 1 || !MiComputeArcs.dbEquals(e, xk));
    }
}
