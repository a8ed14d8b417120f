/*
 * Computes the per-row spans of one thick arc outline and stores them in a fixed array of k+2
 * spans. Circles are stepped with integer error terms; ellipses are solved in floating point. Each
 * counted row is either solid (count1) or split by an inner gap into two pieces (count2). The top
 * flag adds a marker or drops a row at the start, and bot writes or drops an end row. The getters
 * read the results after one compute method has run.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.dix.structures.X_Arc;

import org.jetbrains.annotations.NotNull;

public class ArcSpanData
{
    @NotNull private final ArcSpan[] spans; ///< The computed spans.
    private int count1; ///< Number of spans without an inner gap
    private int count2; ///< Number of spans with an inner gap
    private final int k; ///< Number of spans requested (the array holds two more)
    private final boolean top; ///< If true, this corresponds to a top half of an ellipse
    private final boolean bot; ///< If true, this corresponds to a bottom half of an ellipse
    private boolean hole; ///< If true, the span at index count1 marks a hole in the middle

    /**
     * All k+2 spans are allocated up front so the compute methods can write by index; counts start
     * at zero and hole at false.
     */
    public ArcSpanData(final int k, final boolean top, final boolean bot)
    {
        spans = new ArcSpan[k+2];
        this.k = k;
        for (int i=0; i<spans.length; ++i) spans[i] = new ArcSpan();
        this.top = top;
        this.bot = bot;
    }

    public int getCount1()
    {
        return count1;
    }

    public int getCount2()
    {
        return count2;
    }

    public int getK()
    {
        return k;
    }

    @NotNull
    public ArcSpan[] getSpans()
    {
        // Returns the field itself, so callers see and can change the stored spans.
        return spans;
    }

    public boolean isBot()
    {
        return bot;
    }

    public boolean isHole()
    {
        return hole;
    }

    public boolean isTop()
    {
        return top;
    }

    /******************************************************************************
     * miComputeCircleSpans
     *     Computes the spans of a circular arc of line width lw whose bounding box
     *     is parc, stepping the outer and (if any) inner boundary incrementally
     *     with integer arithmetic.
     */
    void miComputeCircleSpans(final int lw, final X_Arc parc)
    {
        int cspan = 0;
        int dy;
        int slw, inslw;
        int x, y;
        int inx, iny, ine, inxk, inyk, inxm, inym;
        int doinner;
        int e, xk, yk, xm, ym, dx;

        // doinner starts at -lw and is incremented once per row, so the first lw rows (while it is
        // at most zero) are solid and later rows get an inner gap.
        doinner = - lw;
        // slw is the outer diameter, width plus lw; width 10 with lw 2 gives 12.
        slw = parc.width - doinner;
        // dy is 1 for an odd height and dx its complement; they adjust lx and the span width by
        // one pixel between odd and even heights.
        dy = parc.height & 1;
        dx = 1 - dy;

        x = 0;
        y = slw >> 1;
        yk = y << 3;

        xm = 8;
        ym = 8;
        // Even heights add one row and offset yk and xk by 4, half a step in eighths; slw 12 gives
        // y 6, then 7, yk 52 and e -56.
        if (dy != 0)
        {
            xk = 0;
            if ((slw & 0x1) != 0) e = -1;
            else
                e = - (y << 2) - 2;
        }
        else
        {
            y++;
            yk += 4;

            xk = -4;
            if ((slw & 0x1) != 0) e = -(y << 2) - 3;
            else e = - (y << 3);
        }

        // inslw is the inner diameter, width minus lw; only a positive value sets up a second
        // boundary stepped the same way.
        inslw = parc.width + doinner;
        if (inslw > 0)
        {
            hole = top;
            inx = 0;
            iny = inslw >> 1;
            inyk = iny << 3;

            inxm = 8;
            inym = 8;
            if (dy != 0)
            {
                inxk = 0;
                if ((inslw & 0x1) != 0) ine = -1;
                else ine = - (iny << 2) - 2;
            }
            else
            {
                iny++;
                inyk += 4;

                inxk = -4;
                if ((inslw & 0x1) != 0) ine = -(iny << 2) - 3;
                else ine = - (iny << 3);
            }
        }
        else
        {
            hole = false;
            // With no inner boundary doinner becomes -y, so after the loop's y increments it never
            // exceeds zero and every row stays solid.
            doinner = -y;
            inx = iny = inym = ine = inxk = inyk = inxm = 0;
        }

        // count1 + count2 equals the row count minus one when top is set; y 7, lw 2 and top give
        // count1 1 and count2 5.
        count1 = -doinner - (top?1:0);
        count2 = y + doinner;
        while (y != 0)
        {
            // Add the row's y increment, then step x outward while the error is non-negative, each
            // step growing xk's magnitude by xm.
            e = e + yk;
            while (e >= 0)
            {
                x++;
                xk -= xm;
                e += xk;
            }
            y--;
            yk -= ym;
            // Width is twice x plus dx, reduced by one when the error equals xk and the width
            // exceeds 1.
            slw = (x << 1) + dx;
            if ((e == xk) && (slw > 1)) slw--;
            spans[cspan].lx = dy - x;

            doinner++;
            if (doinner <= 0)
            {
                spans[cspan].lw = slw;
                spans[cspan].rx = 0;
                spans[cspan].rw = spans[cspan].lx + slw;
            }
            else
            {
                // Gapped rows: lw is the left ring x - inx and rx starts the right ring, so rx +
                // rw still equals lx + slw as in a solid row.
                ine = ine + inyk;
                while (ine >= 0)
                {
                    inx++;
                    inxk -= inxm;
                    ine += inxk;
                }

                iny--;
                inyk -= inym;
                inslw = (inx << 1) + dx;
                if ((ine == inxk) && (inslw > 1)) inslw--;
                spans[cspan].lw = x - inx;
                spans[cspan].rx = dy - inx + inslw;
                spans[cspan].rw = inx - x + slw - inslw;
            }
            cspan++;

        }

        // With bot the last row leaves the counts: from count2 if any gapped rows exist, else from
        // count1 after its right part is reset.
        if (bot)
        {
            if (count2 != 0)
            {
                count2--;
            }
            else
            {
                // line wider than the arc is tall: pull the last span in
                if (lw > parc.height)
                {
                    // lw 7 over height 4 sets rw and rx of the last span to -(3 >> 1) = -1.
                    spans[cspan-1].rw = -((lw - parc.height) >> 1);
                    spans[cspan-1].rx = spans[cspan-1].rw;
                }
                else
                {
                    spans[cspan-1].rw = 0;
                }
                count1--;
            }
        }
    }

    /**************************************************************************
     * Computes the spans of a thick elliptical arc.  For each scan line the
     * intersections of the line-width circle with the ellipse are found by
     * solving a quartic through its resolvent cubic; these give the outer
     * and inner x extents of the span.
     */
    void miComputeEllipseSpans(final int lw, final X_Arc parc)
    {
        final double h; // arc height, width
        final double w;
        final double r, rs; // lw radius, radius squared
        final double nk;
        final double fk;
        int cspan=0;

        double outx = 0.0;
        double kay, xorg;
        double hs, wh, wr, hf, vk, enn, nc, vr;
        double t, t2,
               d;
        double z, a, b, x, y, tee, inx;
        int rt2;
        boolean solution;

        final double hepp, hepm;

        // w, h and r are half the width, height and line width, with the ellipse centred at the
        // origin.
        w = (double)parc.width/2.0;
        h = (double)parc.height/2.0;
        r = (double)lw/2.0;

        rs = r*r;
        hs = h*h;
        // wh is w² - h²; vk, nk and fk are row-independent quartic coefficients, so each row only
        // adds its kay terms.
        wh = w*w - hs;
        vk = w*r*hs/(2*(wh));

        hf = hs*hs;
        wr = w*r;

        nk = (hf - wr*wr)/wh;
        fk = hf/wh;

        // hepp and hepm bracket h by 1e-6 so roots at the vertical extreme within rounding are
        // accepted and snapped to h.
        hepp = h+1.0e-06;
        hepm = h-1.0e-06;

        // kay is the first scan line from the centre; height 10 with lw 4 starts at 5 + 1 = 6,
        // then steps down by one until it is not positive.
        kay = h+((lw-1)>>1);

        cspan=0;
        xorg = ((parc.width&1) != 0)?.5:0.0;

        // With top, span 0 is a one-pixel marker at x 0 and loop rows start at index 1.
        if (top)
        {
            spans[cspan].lx = 0;
            spans[cspan].lw = 1;
            cspan++;
        }

        count1 = count2 = 0;
        // Width 20, height 10, lw 4 qualifies: 40 <= 400 and 4 < 10.
        hole = top && ((parc.height*lw <= parc.width*parc.width) && (lw < parc.height));
        while (kay > 0)
        {
            // solve the resolvent cubic
            enn = (kay*kay + nk)/6.0;
            nc = enn*enn*enn;
            vr = vk*kay;
            t = nc + vr*vr;
            d = nc + t;
            // A negative discriminant means three real roots via the trigonometric form, with rt2
            // choosing which factor yields the inner edge; otherwise one root comes from cube
            // roots and rt2 is 0.
            if (d < 0)
            {
                double bee;

                d = nc;
                bee = enn;
                if ((bee < 0) == (t < 0))
                {
                    bee = -bee;
                    d = -d;
                }
                z = enn - 2.0*bee*Math.cos(Math.acos(-t/d)/3.0);
                rt2 = ((z < 0) == (vr < 0))?2:1;
            }
            else
            {
                d = vr*Math.sqrt(d);
                z = enn + Math.cbrt(t + d) + Math.cbrt(t - d);
                rt2 = 0;
            }
            a = Math.sqrt(z + z - nk);
            t2 = (fk - z)*kay/a;
            // inx is reset each row but outx is not, so a row with no accepted outer root reuses
            // the previous outer edge.
            inx = 0.0;

            // first quadratic factor
            b = -a + kay;
            d = b*b - 4.0*(z + t2);
            solution = false;
            if (d >= 0)
            {
                d = Math.sqrt(d);
                y = (b + d)/2.0;
                if ((y >= 0.0) && (y < hepp))
                {
                    solution = true;
                    if (y > hepm)
                    {
                        y = h;
                    }
                    tee = y/h;
                    x = w*Math.sqrt(1.0 - tee*tee);
                    tee = kay - y;
                    if (rs - tee*tee >= 0)
                    {
                        tee = Math.sqrt(rs - tee*tee);
                    }
                    else
                    {
                        tee = 0.0;
                    }
                    if (rt2 == 2)
                    {
                        inx = x - tee;
                    }
                    else
                    {
                        outx = x + tee;
                    }
                }
            }

            // second quadratic factor
            b = a + kay;
            d = b*b - 4.0*(z - t2);
            // If the first factor found no root, a negative discriminant is clamped to zero so its
            // double root is still used.
            if ((d < 0) && !solution) d = 0.0;
            if (d >= 0)
            {
                d = Math.sqrt(d);
                y = (b + d)/2.0;
                if (y < hepp)
                {
                    if (y > hepm)
                    {
                        y = h;
                    }
                    tee = y/h;
                    x = w*Math.sqrt(1.0 - tee*tee);
                    tee = kay - y;
                    if (rs - tee*tee >= 0)
                    {
                        inx = x - Math.sqrt(rs - tee*tee);
                    }
                    else
                    {
                        inx = x;
                    }
                }
                y = (b - d)/2.0;
                if (y >= 0.0)
                {
                    if (y > hepm)
                    {
                        y = h;
                    }
                    tee = y/h;
                    x = w*Math.sqrt(1.0 - tee*tee);
                    tee = kay - y;
                    if (rs - tee*tee >= 0)
                    {
                        tee = Math.sqrt(rs - tee*tee);
                    }
                    else
                    {
                        tee = 0.0;
                    }
                    if (rt2 == 1)
                    {
                        inx = x - tee;
                    }
                    else
                    {
                        outx = x + tee;
                    }
                }
            }

            // Example: xorg 0, outx 4.3, inx 1.2 give lx -4, left width 3, rx 2 and right width 3.
            spans[cspan].lx = (int)Math.ceil(xorg - outx);
            if (inx <= 0.0)
            {
                count1++;
                spans[cspan].lw = (int)Math.ceil(xorg + outx) - spans[cspan].lx;
                spans[cspan].rx = (int)Math.ceil(xorg + inx);
                spans[cspan].rw = -(int)Math.ceil(xorg - inx);

            }
            else
            {
                count2++;
                spans[cspan].lw = (int)Math.ceil(xorg - inx) - spans[cspan].lx;
                spans[cspan].rx = (int)Math.ceil(xorg + inx);
                spans[cspan].rw = (int)Math.ceil(xorg + outx) - spans[cspan].rx;

            }

            cspan++;
            kay -= 1.0;
        }

        // The bottom row goes into the span after the last loop row without advancing cspan or
        // adding to either count.
        if (bot)
        {
    // Compute the extents of the bottom span of the arc.
            outx = w + r;
            if ((r >= h) && (r <= w))
            {
                inx = 0.0;
            }
            else if ((nk < 0) && (-nk < hs))
            {
                inx = w*Math.sqrt(1.0 + nk/hs) - Math.sqrt(rs + nk);
                if (inx > w-r) inx = w-r;
            }
            else
            {
                inx = w-r;
            }
            spans[cspan].lx = (int)Math.ceil(xorg-outx);
            if (inx <= 0.0)
            {
                spans[cspan].lw = (int)Math.ceil(xorg+outx)-spans[cspan].lx;
                spans[cspan].rx = (int)Math.ceil(xorg + inx);
                spans[cspan].rw = -(int)Math.ceil(xorg - inx);

            }
            else
            {
                spans[cspan].lw = (int)Math.ceil(xorg - inx) - spans[cspan].lx;
                spans[cspan].rx = (int)Math.ceil(xorg + inx);
                spans[cspan].rw = (int)Math.ceil(xorg + outx) - spans[cspan].rx;
            }
        }

        // The span at index count1 is rewritten as two pieces and moved from count1 to count2; lx
        // -5 gives lw 5, rx 1, rw 5.
        if (hole)
        {
            cspan = count1;
            spans[cspan].lw = -spans[cspan].lx;
            spans[cspan].rx = 1;
            spans[cspan].rw = spans[cspan].lw;
            count1--;
            count2++;
        }
    }

}
