/*
 * Fills a polygon whose vertices have fractional coordinates by walking two chains from its
 * topmost vertex. The left chain moves forward through the vertex array and the right chain moves
 * backward, and one span per row is emitted between their current x values. getFPolyYBounds first
 * finds the top vertex and the row range; fillSpans then advances each chain whenever the scan row
 * passes its next vertex. The marked array is shared so that a vertex consumed by one chain is not
 * taken again by the other.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.ddx.mi.spans.Span;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

import org.jetbrains.annotations.NotNull;

public class MiFillSppPoly
{
    private int ymin;
    private int ymax;

    private abstract static class EdgeData
    {
        protected int edge = 0;		/* leading edge (even to odd transition) */
        protected int nextEdge;	        /* index to next edge, in cw or ccw direction */
        protected double slope;	        /* dx/dy for edge */
        protected double x;	        /* accumulated x value */
        protected final double yFtrans;
        protected final double xFtrans;
        /**
         * Shared by both chains: each entry counts how often that vertex has been taken as an edge
         * start.
         */
        protected final int[] marked;
        protected final int count;
        protected final SppPoint[] ptsIn;

        protected EdgeData(int imin, double yFtrans, double xFtrans, int[] marked, SppPoint[] ptsIn)
        {
            nextEdge = imin;
            slope = x = 0.0;
            this.yFtrans = yFtrans;
            this.xFtrans = xFtrans;
            this.marked = marked;
            count = ptsIn.length;
            this.ptsIn = ptsIn;
        }

        protected abstract void findNextEdge();

        /**
         * Runs once per loop pass. When row y has reached the next vertex (within ArcDef's
         * tolerance), that vertex becomes the edge start, the chain advances, and x is set to the
         * new edge's x at row y. A flat edge leaves the old slope and x in place.
         */
        private void addEdge(int y)
        {
            if (y > ptsIn[nextEdge].y + yFtrans || ArcDef.isEqual(y, ptsIn[nextEdge].y + yFtrans))
            {
                if (marked[nextEdge] == 1)
                {
                    return;
                }
                marked[nextEdge]++;
                edge = nextEdge;
                findNextEdge();
                double dy = ptsIn[nextEdge].y - ptsIn[edge].y;
                if (!ArcDef.isZero(dy))
                {
                    slope = (ptsIn[nextEdge].x - ptsIn[edge].x) / dy;
                    dy = y - (ptsIn[edge].y + yFtrans);
                    // Math.max keeps x at the vertex when the row lies slightly above it.
                    x = ptsIn[edge].x + xFtrans + slope * Math.max(dy, 0.0);
                }
            }
        }

        private void incrementX()
        {
            x += slope;
        }
    }

    public void miFillSppPoly(@NotNull Drawable dst, @NotNull GC pgc, SppPoint[] ptsIn, int xTrans, int yTrans, double xFtrans, double yFtrans)
    {
        if (pgc.isMiTranslate())
        {
            xTrans += dst.getX();
            yTrans += dst.getY();
        }
        int imin = getFPolyYBounds(ptsIn, yFtrans);
        int y = ymax - ymin + 1;

        if (ptsIn.length < 3 || y <= 0)
        {
            return;
        }

        fillSpans(y, imin, ptsIn, yFtrans, xFtrans, xTrans, yTrans, pgc, dst);
    }

    private void fillSpans(int y, int imin, SppPoint[] ptsIn, double yFtrans, double xFtrans, int xTrans, int yTrans, GC pgc, Drawable dst)
    {
        @NotNull Spans spans = new Spans(y);
        int[] marked = new int[ptsIn.length];
        // The top vertex starts at -1 so both chains can take it: the left chain raises it to 0,
        // the right to 1. Any later vertex reaches 1 on its first take, so the other chain skips
        // it.
        marked[imin] = -1;

        y = (int)Math.ceil(ptsIn[imin].y + yFtrans);
        @NotNull EdgeData leftEdgeData = new EdgeData(imin, yFtrans, xFtrans, marked, ptsIn)
        {
            @Override
            protected void findNextEdge()
            {
                nextEdge++;
                if (nextEdge >= count)
                {
                    nextEdge = 0;
                }
            }
        };
        @NotNull EdgeData rightEdgeData = new EdgeData(imin, yFtrans, xFtrans, marked, ptsIn)
        {
            @Override
            protected void findNextEdge()
            {
                nextEdge--;
                if (nextEdge < 0)
                {
                    nextEdge = count - 1;
                }
            }
        };

        for (;;)
        {
            leftEdgeData.addEdge(y);
            rightEdgeData.addEdge(y);

            // d is how far the scan row is from the nearer pending vertex. Near zero, the loop
            // ends once both pending vertices are already marked; otherwise that many rows, at
            // least one, are filled before the chains are checked again.
            double d = Math.min(ptsIn[leftEdgeData.nextEdge].y, ptsIn[rightEdgeData.nextEdge].y) + yFtrans - y;
            if (d < 1e-6)
            {
                if (marked[leftEdgeData.nextEdge] != 0 && marked[rightEdgeData.nextEdge] != 0)
                {
                    break;
                }
            }
            else
            {
                int j = (int) d;
                if (j == 0)
                {
                    j++;
                }
                while (j-- > 0)
                {
                    // A pixel is inside when its column lies in [left x, right x). Example: x 2.3
                    // and 5.0 give columns 3 and 4, width 2. Comparing the x values first lets the
                    // chains cross sides.
                    int cxl = (int)Math.ceil(leftEdgeData.x);
                    int cxr = (int)Math.ceil(rightEdgeData.x);
                    if (leftEdgeData.x < rightEdgeData.x)
                    {
                        spans.append(new Span(cxl + xTrans, y + yTrans, cxr - cxl));
                    }
                    else
                    {
                        spans.append(new Span(cxr + xTrans, y + yTrans, cxl - cxr));
                    }
                    y++;

                    leftEdgeData.incrementX();
                    rightEdgeData.incrementX();
                }
            }

            if (y > ymax)
            {
                break;
            }
        }
        pgc.fillSpans(dst, spans, true);
    }

    /**
     * Returns the index of the first vertex with the smallest y. Rows run from ceil(min + yFtrans)
     * to ceil(max + yFtrans - 1), so min 0.5 and max 4.0 give rows 1..3, and a bottom vertex on a
     * whole row is left out.
     */
    private int getFPolyYBounds(SppPoint[] pts, double yFtrans)
    {
        int ptMin = 0;
        double max = pts[0].y;
        double min = max;

        for (int ptsi = 1; ptsi < pts.length; ptsi++)
        {
            if (pts[ptsi].y < min)
            {
                ptMin = ptsi;
                min = pts[ptsi].y;
            }

            if (pts[ptsi].y > max)
            {
                max = pts[ptsi].y;
            }
        }
        ymin = (int)Math.ceil(min + yFtrans);
        ymax = (int)Math.ceil(max + yFtrans - 1);
        return ptMin;
    }
}
