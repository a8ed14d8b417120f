/*
 * Angle constants in X units, where one degree is 64 units, plus shared helpers for the arc code.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

public class MiComputeArcs {

    public static final int QUADRANT = 90 * 64;
    public static final int HALFCIRCLE = 180 * 64;
    public static final int QUADRANT3 = 270 * 64;

    private MiComputeArcs() {
        // Prevent instances of this class.
    }

    static double todeg(int xAngle) {
        return xAngle / 64.0;
    }

    /**
     * Values within 1e-13 of each other count as equal, which absorbs rounding in trig results;
     * the tolerance is absolute, not relative.
     */
    public static boolean dbEquals(double d1, double d2) {
        return d1 == d2 || Math.abs(d1 - d2) < 1e-13;
    }

    public static double dsin(double d) {
        return Math.sin(d * 0.000272707695624114);
    }

    public static double dcos(double d) {
        return Math.cos(d * 0.000272707695624114);
    }
}
