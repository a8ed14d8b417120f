/*
 * Tabulates cumulative chord length along a quarter ellipse at 91 one-degree samples to convert
 * between X angles, in 64ths of a degree, and arc length. Angles outside one quadrant add whole
 * quadrant lengths and mirror odd quadrants, since the table covers only 0 to 90 degrees.
 * computeAngleFromPath combines both conversions and keeps unused length in dashremaining.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.dix.structures.X_Arc;

import org.jetbrains.annotations.NotNull;

public class DashMap
{
    public static final int DASH_MAP_SIZE = 90+1;

    public static double dashIndexToAngle(final int di)
    {
        return di*90.0/((double)(DASH_MAP_SIZE -1));
    }

    public static int xAngleToDashIndex(final int xa)
    {
        // Long arithmetic with integer division: 2880 maps to 45, and partial degrees round down.
        return (int)(xa*((long)DASH_MAP_SIZE -1)/(90*64));
    }

    public static int dashIndexToXAngle(final int di)
    {
        return (int)(di*(90*64L)/((long)(DASH_MAP_SIZE -1)));
    }

    /**
     * Equals 64.0, the X-angle width of one table step.
     */
    public static double dashXAngleStep() { return (double)90*64/((double)(DASH_MAP_SIZE -1)); }

    private int dashremaining;
    // map[di] is length on quarter ellipse when di angle has been traced out
    @NotNull private final double[] map = new double[DASH_MAP_SIZE];

    public DashMap(@NotNull final X_Arc arcp)
    {
        double a, x, y, dist;
        double prevx, prevy;
        prevx=prevy=0.0;
        int di;
        // Each entry adds the straight distance between successive samples, so map[90]
        // approximates the quarter perimeter.
        for (di=0; di<DASH_MAP_SIZE; di++)
        {
            a = dashIndexToAngle(di);
            x = arcp.width/2.0*ArcDef.miDCos(a);
            y = arcp.height/2.0*ArcDef.miDSin(a);
            if (di==0) map[di] = 0.0;
            else
            {
                dist = Math.hypot(x-prevx, y-prevy);
                map[di] = map[di-1] + dist;
            }
            prevx = x; prevy = y;
        }
    }

    public int getDashremaining()
    {
        return dashremaining;
    }

    /*
     * Compute the arc length traced from angle 0 to the given angle,
     * mirroring every other quadrant.
     */
    double angleToLength(int angle)
    {
        double len;
        int di; // index
        int excess;
        boolean oddSide;
        double excesslen;
        double sidelen = map[DASH_MAP_SIZE -1];
        oddSide = false;
        double totallen = 0.0;
        if (angle >= 0)
        {
            // 6400 leaves 640 with oddSide set, mirrored to 5120, giving sidelen + sidelen -
            // map[80].
            while (angle >= 90*64) { angle -= 90*64; totallen += sidelen; oddSide = !oddSide; }
        }
        else
        {
            while (angle < 0) { angle += 90*64; totallen -= sidelen; oddSide = !oddSide; }
        }
        if (oddSide) angle = 90*64 - angle;

        di = xAngleToDashIndex(angle);
        excess = angle - dashIndexToXAngle(di);
        len = map[di];
        // excess is positive only when angle is not a multiple of 64, so di stays below 90 and
        // di+1 is in range.
        if (excess > 0)
        {
            excesslen = (map[di+1]-map[di]) * excess/dashXAngleStep();
            len += excesslen;
        }
        if (oddSide) { totallen += (sidelen-len); }
        else { totallen += len ; }
        return totallen;
    }

    /*
     * Compute the angle reached after tracing len units of arc from startAngle,
     * clamped to endAngle.  The length left over is kept in dashremaining.
     */
    @SuppressWarnings({"SuspiciousNameCombination"})
    int computeAngleFromPath(int startAngle, int endAngle, int len, boolean backwards)
    {
        int    a, a0, a1;
        double  len0;
        a0 = startAngle;
        a1 = endAngle;
        if (backwards)
        {
            a0 = 360*64 - a0;
            a1 = 360*64 - a1;
        }

        // Raising a1 by a full turn keeps the end ahead of the start across zero.
        if (a1 < a0) a1 += 360*64;
        len0 = angleToLength(a0);

        a = lengthToAngle(len0+len);
        if (a > a1)
        {
            // we consumed the whole rest of the arc
            a = a1;
            // len is an int, so this compound subtraction truncates the leftover length.
            len -= angleToLength(a1) - len0;
        }
        else len = 0;

        if (backwards)
            a = 360*64 - a;

        dashremaining = len;
        return a;
    }

    /*
     * Inverse of angleToLength: find the angle at which the given arc length is reached.
     */
    int lengthToAngle(double len)
    {
        double pi;
        int a0, a1, a;
        double angleexcess;
        double sidelen = map[DASH_MAP_SIZE -1];
        boolean oddSide = false;
        int angle = 0;
        if (len >= 0)
        {
            // degenerate arc: report two full turns
            if (sidelen == 0) return 2*360*64;
            while (len >= sidelen) { angle += 90*64; len -= sidelen; oddSide = !oddSide; }
        }
        else
        {
            if (sidelen == 0) return -2*360*64;
            while (len < 0) { angle -= 90*64; len += sidelen; oddSide = !oddSide; }
        }
        pi = len;
        if (oddSide) pi = sidelen - pi;
        a0 = 0; a1 = DASH_MAP_SIZE -1;
        // Binary search keeps map[a1] >= pi and either a0 at 0 or map[a0] < pi, then interpolates
        // within that step.
        while ((a1-a0) > 1)
        {
            a = (a0+a1) >>> 1;
            if (pi > map[a]) a0 = a; else a1 = a;
        }
        a = dashIndexToXAngle(a0);
        angleexcess = (pi - map[a0])/(map[a0+1]-map[a0]) * dashXAngleStep();
        a = (int)(a + angleexcess);
        if (oddSide) angle += 90*64 - a;
        else angle += a;
        return angle;
    }

}
