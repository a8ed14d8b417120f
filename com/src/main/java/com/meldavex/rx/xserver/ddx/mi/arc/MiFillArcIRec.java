/*
 * Integer filled-arc stepper with a shortcut for circles. The constructor sets the error state;
 * each miFillArcStep moves down one row, pushes x outward until the error turns negative, then
 * derives the span width slw.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.X_Arc;

public class MiFillArcIRec extends MiFillArcRec {
    private int e, yk, xk;
    private final int ym;
    private final int xm;

    public MiFillArcIRec(Drawable drawable, GC gc, X_Arc xarc) {
        super(drawable, gc, xarc);

        // For a circle every ellipse term shares the factor width squared, so it is divided out:
        // ym and xm become 8, and -(xm >> 3) becomes -1.
        if(arc.width == arc.height) {
            ym = 8;
            xm = 8;
            yk = y << 3;
            if(dx == 0) {
                xk = 0;
                e = -1;
            } else {
                y++;
                yk += 4;
                xk = -4;
                e = -(y << 3);
            }
        } else {
            // These products stay within int only while the side is below 16384, since 16384
            // squared times 8 reaches 2^31.
            ym = (arc.width * arc.width) << 3;
            xm = (arc.height * arc.height) << 3;
            yk = y * ym;
            if(dy == 0) {
                yk -= ym >> 1;
            }
            if(dx == 0) {
                xk = 0;
                e = -(xm >> 3);
            } else {
                y++;
                yk += ym;
                xk = -(xm >> 1);
                e = xk - yk;
            }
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
        slw = (x << 1) + dx;
        if(e == xk && slw > 1) {
            slw--;
        }
    }

    @Override
    protected boolean isFillArcLower() {
        // No lower span when y + dy is zero, or when the span is a single pixel and e equals xk.
        return y + dy != 0 && (slw > 1 || e != xk);
    }
}
