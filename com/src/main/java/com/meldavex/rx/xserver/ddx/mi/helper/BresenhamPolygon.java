/*
 * Steps an edge's x one scanline at a time from x1 toward x2 over dy scanlines, using only integer
 * arithmetic. Each increment adds either m, the quotient dx/dy truncated toward zero, or m1, one
 * further from zero, chosen by the sign of the decision term. When dy is zero every field stays
 * zero.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

public class BresenhamPolygon {

    private int x;
    private int decision;
    private int m;
    private int m1;
    private int incr1;
    private int incr2;

    /**
     * Example dx=10, dy=4: m=2, m1=3, incr1=-4, incr2=4, decision=4; successive increments give x
     * 3,5,8,10, reaching x2 after dy steps.
     */
    public BresenhamPolygon(int dy, int x1, int x2) {
        x = 0;
        m = 0;
        m1 = 0;
        incr1 = 0;
        incr2 = 0;
        if (dy != 0) {
            x = x1;
            int dx = x2 - x;
            if (dx < 0) {
                m = dx / dy;
                m1 = m - 1;
                incr1 = -2 * dx + 2 * dy * m1;
                incr2 = -2 * dx + 2 * dy * m;
                decision = 2 * (m * dy - dx - dy);
            } else {
                m = dx / dy;
                m1 = m + 1;
                incr1 = 2 * dx - 2 * dy * m1;
                incr2 = 2 * dx - 2 * dy * m;
                decision = -2 * m * dy + 2 * dx;
            }
        }
    }

    /**
     * m1 is positive exactly when dx is at least zero. On that side a zero decision takes the
     * smaller step m; for dx below zero a zero decision takes m1. For dx=0, decision and incr2 are
     * 0, so x never moves.
     */
    public void increment() {
        if (m1 > 0) {
            if (decision > 0) {
                x += m1;
                decision += incr1;
            } else {
                x += m;
                decision += incr2;
            }
        } else {
            if (decision >= 0) {
                x += m1;
                decision += incr1;
            } else {
                x += m;
                decision += incr2;
            }
        }
    }

    public int getX() {
        return x;
    }

    @SuppressWarnings("unused")
    public int getDecision() {
        return decision;
    }

    @SuppressWarnings("unused")
    public int getM() {
        return m;
    }

    @SuppressWarnings("unused")
    public int getM1() {
        return m1;
    }

    @SuppressWarnings("unused")
    public int getIncr1() {
        return incr1;
    }

    @SuppressWarnings("unused")
    public int getIncr2() {
        return incr2;
    }
}
