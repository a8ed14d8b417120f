/*
 * Holds one arc's half width, half height and half line width, plus its current start and end
 * angles, and draws one quadrant of a wide arc as scanline spans. Static helpers supply
 * degree-based trigonometry that is exact at multiples of 90 degrees (and at 45-degree diagonals
 * for the arctangent), along with tolerance comparisons and rounding. drawQuadrant must set a0 and
 * a1 before it asks ArcBound for the rows the quadrant may touch. It then feeds each row to
 * FinalSpanTable, passing itself, the bound and the accelerators with every call. Rows that have
 * no precomputed span get their x from tailX or from the circle formula.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.dix.structures.X_Arc;

import org.jetbrains.annotations.NotNull;

public class ArcDef
{
    /**
     * Angles are in 64ths of a degree, so a full circle is 360 * 64 = 23040 units.
     */
    public static final int FULL_CIRCLE = (360 * 64);
    /**
     * Tolerance used by isEqual, isUnequal and isZero; a difference equal to it still counts as
     * equal.
     */
    public static final double EPSILON = 0.000001;

    public static final double M_PI = 3.14159265358979323846;

    /**
     * Half of the arc's width, height and line width, set once by the constructor.
     */
    private final double w;
    private final double h;

    private final double ell;

    /**
     * Current start and end angles in degrees; each drawQuadrant call overwrites them, so they
     * hold the last quadrant drawn.
     */
    protected double a0;
    protected double a1;

    public static boolean isEqual(double x, double y)
    {
        return Math.abs(x - y) <= EPSILON;
    }

    public static boolean isUnequal(double x, double y)
    {
        return Math.abs(x - y) > EPSILON;
    }

    /**
     * True when x and y differ by less than one half; a difference of exactly 0.5 counts only when
     * y is the larger value.
     */
    public static boolean isWithinHalf(double x, double y)
    {
        return ((x - y > 0.0) ? x - y < 0.5 : (y - x) <= 0.5);
    }

    /**
     * Rounds half away from zero by adding or subtracting 0.5 before truncating: 2.5 gives 3, -2.5
     * gives -3 and 2.4 gives 2.
     */
    public static int roundToInt(double x)
    {
        return (int) ((x > 0) ? x + 0.5 : x - 0.5);
    }

    public static boolean isZero(double x)
    {
        return Math.abs(x) <= EPSILON;
    }

    /**
     * Sine of an angle in degrees, exact at 0 and (within dbEquals tolerance) at 90; any other
     * angle, including 180, goes through Math.sin and keeps its rounding error.
     */
    public static double dSin(double degrees)
    {
        if (degrees == 0.0)
        {
            return 0.0;
        }
        if (MiComputeArcs.dbEquals(degrees, 90.0))
        {
            return 1.0;
        }
        return Math.sin(degrees * M_PI / 180.0);
    }

    /**
     * Cosine counterpart of dSin: exactly 1 at 0 and 0 at 90, Math.cos otherwise.
     */
    public static double dCos(double degrees)
    {
        if (degrees == 0.0)
        {
            return 1.0;
        }
        if (MiComputeArcs.dbEquals(degrees, 90.0))
        {
            return 0.0;
        }
        return Math.cos(degrees * M_PI / 180.0);
    }

    /**
     * Folds a negative x to a positive result: mod(-1, 4) = 4 - (1 % 4) = 3 and mod(-5, 4) = 3; a
     * nonnegative x uses plain %.
     */
    public static int mod(int x, int n)
    {
        return (x >= 0 ? x % n : n - (-x % n));
    }


    public static double miDCos(double a)  /* cosine of an angle in degrees */
    {
        int i;

        // When a / 90 is a whole number within tolerance, the quadrant index picks an exact value;
        // for example a = -90 gives i = -1, mod(-1, 4) = 3 and a result of 0.
        if (MiComputeArcs.dbEquals(Math.floor(a / 90.0), (a / 90.0)))
        {
            i = (int) (a / 90.0);
            switch (mod(i, 4))
            {
            case 0:
                return 1.0;
            case 1:
                return 0.0;
            case 2:
                return -1.0;
            case 3:
                return 0.0;
            default:
                break;
            }
        }
        return Math.cos(a * M_PI / 180.0);
    }


    public static double miDSin(double a)          /* sin of an angle in degrees */
    {
        int i;

        // Same quadrant test as miDCos; a = 270 gives i = 3 and returns exactly -1.
        if (MiComputeArcs.dbEquals(Math.floor(a / 90.0), (a / 90.0)))
        {
            i = (int) (a / 90.0);
            switch (mod(i, 4))
            {
            case 0:
                return 0.0;
            case 1:
                return 1.0;
            case 2:
                return 0.0;
            case 3:
                return -1.0;
            default:
                break;
            }
        }
        return Math.sin(a * M_PI / 180.0);
    }


    /**
     * Arcsine in degrees, with exact results for 0, 1 and -1 so that right angles pick up no
     * rounding error.
     */
    public static double miDASin(double v)         /* arcsin returning degrees */
    {
        if (v == 0.0)
        {
            return 0.0;
        }
        if (MiComputeArcs.dbEquals(v, 1.0))
        {
            return 90.0;
        }
        if (MiComputeArcs.dbEquals(v, -1.0))
        {
            return -90.0;
        }
        return (Math.asin(v) * (180.0 / M_PI));
    }


    /**
     * Axis directions and equal-magnitude diagonals return exact values, with the diagonals given
     * as 45, 135, 225 and 315; all other inputs use Math.atan2, whose result lies between -180 and
     * 180.
     */
    public static double miDATan2(double dy, double dx) /* arctan of dy/dx in degrees */
    {
        // A dy of zero maps to 0 when dx >= 0, which includes the (0, 0) input, and to 180 when dx
        // is negative.
        if (dy == 0.0)
        {
            if (dx >= 0.0)
            {
                return 0.0;
            }
            return 180.0;
        }
        if (dx == 0.0)
        {
            if (dy > 0)
            {
                return 90.0;
            }
            return -90.0;
        }
        if (MiComputeArcs.dbEquals(Math.abs(dy), Math.abs(dx)))
        {
            if (dy > 0.0)
            {
                if (dx > 0.0)
                {
                    return 45.0;
                }
                else
                {
                    return 135.0;
                }
            }
            if (dx > 0.0)
            {
                return 315.0;
            }
            return 225.0;
        }
        return Math.atan2(dy, dx) * (180.0 / M_PI);
    }

    /**
     * Halves the arc's width and height and the line width lw; a0 and a1 stay zero until
     * drawQuadrant sets them.
     */
    public ArcDef(@NotNull X_Arc tArc, int lw)

    {
        this(tArc.width / 2.0, tArc.height / 2.0, lw / 2.0);
    }

    private ArcDef(double w, double h, double ell)
    {
        this.w = w;
        this.h = h;
        this.ell = ell;
    }

    public double getA0()
    {
        return a0;
    }

    public double getA1()
    {
        return a1;
    }

    public double getEll()
    {
        return ell;
    }

    public double getH()
    {
        return h;
    }

    public double getW()
    {
        return w;
    }
    
    /**
     * Walks rows downward from spanData.getK() in this order: an optional top pixel, the count1
     * stored rows, an optional hole row, the count2 stored rows, an optional bottom row, and then
     * rows computed from the ellipse down to miny. newA0 and newA1 are in 64ths of a degree. mask
     * goes to every span call, reduced to its 0xc bits on the hole row and on a bottom row that
     * lies at miny.
     */
    public void drawQuadrant(@NotNull Accelerators acc, int newA0, int newA1, int mask, ArcFace right, ArcFace left, ArcSpanData spanData, FinalSpanTable fst)
    {
        ArcBound bound = new ArcBound();
        ArcSpan[] spans = spanData.getSpans();
     /*
      * come around the outside of the ellipse clockwise filling in the missing points
      */

        a0 = newA0 / 64.0;
        // Converts to degrees before computeBound reads them; for example 5760 becomes 90.0.
        a1 = newA1 / 64.0;

        // Must run after a0 and a1 are set; the inner and outer extents it fills decide which rows
        // are drawn.
        bound.computeBound(this, acc, right, left);
        double yy = bound.inner.min;
        if (bound.outer.min < yy)
        {
            yy = bound.outer.min;
        }
        // miny and maxy are the outermost integer rows covered by either the inner or the outer
        // extent, shifted by acc.getFromIntY() and rounded inward with ceil and floor.
        int miny = (int) Math.ceil(yy - acc.getFromIntY());
        yy = bound.inner.max;
        if (bound.outer.max > yy)
        {
            yy = bound.outer.max;
        }
        int maxy = (int) Math.floor(yy - acc.getFromIntY());

        int y;
        int n;
        int span;

        y = spanData.getK();
        span = 0;

        // The top pixel at the x origin is emitted only when the quadrant ends at exactly 90
        // degrees (5760) and mask bit 0 is set, but the first span entry is consumed either way.
        if (spanData.isTop())
        {
            if ((newA1 == 90 * 64) && ((mask & 1) != 0))
            {
                fst.newFinalSpan(acc.getYOrgU() - y - 1, acc.getXOrg(), acc.getXOrg() + 1);
            }
            span++;
        }

        n = spanData.getCount1();
        // Once y falls below miny no later row can be inside the bound, so the method returns.
        // Rows above maxy are skipped but still advance y and the span index.
        while (--n >= 0)
        {
            if (y < miny)
            {
                return;
            }
            if (y <= maxy)
            {
                // These rows pass the span rebuilt as (lx, -lx, 0, lx + lw) and draw the
                // right-hand tail separately when rw + rx is nonzero.
                fst.arcSpan(y, spans[span].lx, -spans[span].lx, 0, spans[span].lx + spans[span].lw, this, bound, acc, mask);
                if (spans[span].rw + spans[span].rx != 0)
                {
                    fst.tailSpan(y, -spans[span].rw, -spans[span].rx, this, bound, acc, mask);
                }
            }
            y--;
            span++;
        }

        if (y < miny)
        {
            return;
        }

        // The hole row uses fixed arguments 0, 0, 0, 1 and the mask reduced to its 0xc bits; it
        // consumes no span entry and does not move y.
        if (spanData.isHole() && (y <= maxy))
        {
            fst.arcSpan(y, 0, 0, 0, 1, this, bound, acc, mask & 0xc);
        }

        n = spanData.getCount2();
        while (--n >= 0)
        {
            if (y < miny)
            {
                return;
            }
            if (y <= maxy)
            {
                // count2 rows pass the stored lx, lw, rx and rw unchanged.
                fst.arcSpan(y, spans[span].lx, spans[span].lw, spans[span].rx, spans[span].rw, this, bound, acc, mask);
            }
            y--;
            span++;
        }

        // The bottom row goes through arcSpan0, which takes no y. A nonpositive rw selects the
        // same rebuilt form and tail as the count1 rows.
        if (spanData.isBot() && (miny <= y) && (y <= maxy))
        {
            n = mask;
            if (y == miny)
            {
                n &= 0xc;
            }
            if (spans[span].rw <= 0)
            {
                fst.arcSpan0(spans[span].lx, -spans[span].lx, 0, spans[span].lx + spans[span].lw, this, bound, acc, n);
                if (spans[span].rw + spans[span].rx != 0)
                {
                    fst.tailSpan(y, -spans[span].rw, -spans[span].rx, this, bound, acc, n);
                }
            }
            else
            {
                fst.arcSpan0(spans[span].lx, spans[span].lw, spans[span].rx, spans[span].rw, this, bound, acc, n);
            }
            y--;
        }
        // The remaining rows down to miny have no stored span, so the outer x is solved for each
        // row.
        for (; y >= miny; y--)
        {
     /* figure out where the hw hit the outer ellipse */

            yy = (y + acc.getFromIntY());

            double x;

            // For a circle the point lies on the circle of radius w - ell; with w - ell = 10 and
            // yy = 6, x = -sqrt(100 - 36) = -8.
            if (MiComputeArcs.dbEquals(w, h))
            {
                double xAlt = w - ell;
                x = -Math.sqrt((xAlt) * (xAlt) - yy * yy);
            }
            else
            {
                // Otherwise tailX gives x, and each valid end line whose bound covers yy can only
                // lower x further.
                x = tailX(yy, bound, acc);
                if (acc.getLeft().isValid() && bound.left.isBoundedLE(yy))
                {
                    double xAlt = acc.getLeft().intersectLine(yy);
                    if (xAlt < x)
                    {
                        x = xAlt;
                    }
                }
                if (acc.getRight().isValid() && bound.right.isBoundedLE(yy))
                {
                    double xAlt = acc.getRight().intersectLine(yy);
                    if (xAlt < x)
                    {
                        x = xAlt;
                    }
                }
            }

            // The row runs from ceil(fromIntX - x) to ceil(fromIntX + x), with zero widths on both
            // sides.
            fst.arcSpan(y, (int) Math.ceil(acc.getFromIntX() - x), 0, (int) Math.ceil(acc.getFromIntX() + x), 0, this, bound, acc, mask);
        }
    }


    /**
     * Returns the signed cube root of getH4() * scanY / getH2mw2(). When getH2mw2() is zero the
     * division is skipped and the ellipse bound's min is returned for positive scanY on the right
     * side (left == 0) or negative scanY on the left side; otherwise max is returned.
     */
    double hookEllipseY(double scanY, ArcBound bound, Accelerators acc, int left)
    {
        if (acc.getH2mw2() == 0.0)
        {
            if (((scanY > 0.0) && (left == 0)) || ((scanY < 0.0) && (left != 0)))
            {
                return bound.ellipse.min;
            }
            else
            {
                return bound.ellipse.max;
            }
        }
        // Math.cbrt is applied to the magnitude and the sign is restored, so a negative ratio
        // gives a negative root.
        double ret = acc.getH4() * scanY / acc.getH2mw2();
        if (ret >= 0.0)
        {
            return Math.cbrt(ret);
        }
        return -Math.cbrt(-ret);
    }

    /**
     * For a non-circular arc, the ellipse point d from hookEllipseY is used only if it lies inside
     * the ellipse bound and the sign test matches the side chosen by left. Otherwise the result
     * falls back to w - ell or to an end line's intersection with scanY.
     */
    double hookX(double scanY, ArcBound bound, Accelerators acc, int left)
    {
        if (!MiComputeArcs.dbEquals(w, h))
        {
            double d = hookEllipseY(scanY, bound, acc, left);
            double intersectVerticalEllipse;

            if (bound.ellipse.isBoundedLE(d))
            {
                // The sign of this value picks the side: positive for left, negative for right. A
                // zero value matches neither side and falls through to the fallback.
                intersectVerticalEllipse = acc.getH2mw2() * d * d * d - acc.getH2() * scanY * (3.0 * d * d - 2.0 * acc.getH2());
                if (intersectVerticalEllipse > 0.0 && (left != 0) || intersectVerticalEllipse < 0.0 && (left == 0))
                {
                    // A d of zero would divide by zero in the formula below, so plus or minus ell
                    // is returned instead.
                    if (d == 0.0)
                    {
                        if (w + left != 0.0)
                        {
                            return -ell;
                        }
                        else
                        {
                            return ell;
                        }
                    }
                    return (acc.getH2() * scanY - d * acc.getH2mw2()) * Math.sqrt(acc.getH2() - d * d) / (h * w * d);
                }
            }
        }
        // For the left side the left line wins when its bound covers scanY, else the right line is
        // used if valid; the right side checks the two lines in the opposite order.
        double tail = w - ell;
        if (left != 0)
        {
            if (acc.getLeft().isValid() && bound.left.isBoundedLE(scanY))
            {
                tail = acc.getLeft().intersectLine(scanY);
            }
            else if (acc.getRight().isValid())
            {
                tail = acc.getRight().intersectLine(scanY);
            }
        }
        else
        {
            if (acc.getRight().isValid() && bound.right.isBoundedLE(scanY))
            {
                tail = acc.getRight().intersectLine(scanY);
            }
            else if (acc.getLeft().isValid())
            {
                tail = acc.getLeft().intersectLine(scanY);
            }
        }
        return tail;
    }

    /**
     * Closed-form root search: a cubic resolvent z is found (trigonometric form when d < 0, cube
     * roots otherwise), then two quadratics in y give at most two candidates. Each candidate y is
     * mapped to x on the ellipse minus a circle offset of radius ell, and xs[0] is returned unless
     * the end-line bounds choose xs[1].
     */
    double tailX(double kay, ArcBound bounds, Accelerators acc)
    {
        double[] xs = new double[2];
        int xp;
        double width = w;
        double height = h;
        double r = ell;
        double bee;
        double d;
        double t;

        xp = 0;
        double rsq = r * r;
        double hs = acc.getH2();
        double wh = -acc.getH2mw2();
        double wr = w * r;
        double vk = wr * hs / (wh + wh);
        double hf = acc.getH4();
        double nk = (hf - wr * wr) / wh;
        // When kay is zero the answer is direct: width * sqrt(1 + nk / hs) - sqrt(rsq + nk) or
        // width - r when -hs < nk < 0, and only width - r otherwise.
        if (kay == 0)
        {
            if (nk < 0 && (-nk) < hs)
            {
                xs[0] = width * Math.sqrt(1.0 + nk / hs) - Math.sqrt(rsq + nk);
                xs[1] = (width - r);
                // The second candidate wins when the left line covers kay outside the outer bound
                // and both candidates are nonnegative, or when the right line covers kay outside
                // the inner bound and both are nonpositive.
                if (acc.getLeft().isValid() && bounds.left.isBoundedLE(kay) && !bounds.outer.isBoundedLE(kay))
                {
                    if (xs[0] >= 0 && xs[1] >= 0)
                    {
                        return xs[1];
                    }
                }
                if (acc.getRight().isValid() && bounds.right.isBoundedLE(kay) && !bounds.inner.isBoundedLE(kay))
                {
                    if (xs[0] <= 0 && xs[1] <= 0)
                    {
                        return xs[1];
                    }
                }
            }
            else return (width - r);
            return xs[0];
        }
        double fk = hf / wh;
        // Heights up to EPSILON above h are still accepted and snapped to exactly h, so sqrt(1 - t
        // * t) never sees t above 1 from rounding.
        double hEpP = height + EPSILON;
        double hEpM = height - EPSILON;

        double enn = (kay * kay + nk) / (6.0);
        double nc = enn * enn * enn;
        double vr = vk * kay;
        t = nc + vr * vr;
        d = nc + t;
        double y;
        int kind;
        double z;
        // kind records which resolvent branch was taken and decides which roots are kept: 2 allows
        // the first quadratic's root, 1 allows the second quadratic's smaller root, and 0 allows
        // neither.
        if (d < 0.0)
        {
            d = nc;
            bee = enn;
            if ((bee < 0.0) == (t < 0.0))
            {
                bee = -bee;
                d = -d;
            }
            z = (enn - 2.0 * bee * Math.cos(Math.acos(-t / d) / 3.0));
            if ((z < 0.0) == (vr < 0.0))
            {
                kind = 2;
            }
            else
            {
                kind = 1;
            }
        }
        else
        {
            d = vr * Math.sqrt(d);
            z = (enn + Math.cbrt(t + d) + Math.cbrt(t - d));
            kind = 0;
        }
        double a = Math.sqrt(z + z - nk);
        double tCap = ((fk - z) * kay / a);
        boolean solution = false;
        bee = (-a + kay);
        d = (bee * bee - 4.0 * (z + tCap));
        if (d >= 0.0 && kind == 2)
        {
            d = Math.sqrt(d);
            y = ((bee + d) / 2.0);
            if ((y >= 0.0) && (y < hEpP))
            {
                solution = true;
                if (y > hEpM)
                {
                    y = height;
                }
                t = y / height;
                double x = width * Math.sqrt(1.0 - t * t);
                t = (kay - y);
                // When the circle offset would need the square root of a negative number, the
                // offset is zero and x stays on the ellipse.
                if ((rsq - t * t) >= 0.0)
                {
                    t = Math.sqrt(rsq - t * t);
                }
                else
                { t = 0.0; }
                xs[xp++] = x - t;
            }
        }
        bee = (a + kay);
        d = (bee * bee - 4.0 * (z - tCap));
        // If the first quadratic gave no solution, a negative discriminant here is clamped to zero
        // so the double root is still tried.
        if ((d < 0) && !solution)
        {
            d = 0.0;
        }
        if (d >= 0.0)
        {
            d = Math.sqrt(d);
            y = ((bee + d) / 2.0);
            if (y < hEpP)
            {
                if (y > hEpM)
                {
                    y = height;
                }
                t = y / height;
                double x = width * Math.sqrt(1.0 - t * t);
                t = (kay - y);
                if ((rsq - t * t) >= 0.0)
                {
                    xs[xp++] = x - Math.sqrt(rsq - t * t);
                }
                else
                {
                    xs[xp++] = x;
                }
            }
            y = ((bee - d) / 2.0);
            if ((y >= 0.0) && (kind == 1))
            {
                if (y > hEpM)
                {
                    y = height;
                }
                t = y / height;
                double x = width * Math.sqrt(1.0 - t * t);
                t = (kay - y);
                if ((rsq - t * t) >= 0.0)
                {
                    t = Math.sqrt(rsq - t * t);
                }
                else
                { t = 0.0; }
                xs[xp++] = x - t;
            }
        }
        // With two candidates, the same bound rule as in the kay == 0 case may replace xs[0] with
        // xs[1].
        if (xp > 1)
        {
            /* multiple answers -- pick the right ones */
            if (acc.getLeft().isValid() && bounds.left.isBoundedLE(kay) && !bounds.outer.isBoundedLE(kay))
            {
                if (xs[0] >= 0 && xs[1] >= 0)
                {
                    xs[0] = xs[1];
                }
            }
            if (acc.getRight().isValid() && bounds.right.isBoundedLE(kay) && !bounds.inner.isBoundedLE(kay))
            {
                if (xs[0] <= 0 && xs[1] <= 0)
                {
                    xs[0] = xs[1];
                }
            }
        }
        return xs[0];
    }
}
