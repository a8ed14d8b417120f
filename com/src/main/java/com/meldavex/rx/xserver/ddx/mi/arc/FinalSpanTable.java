/*
 * Collects horizontal spans row by row, merging overlapping x ranges, and fills them through a GC
 * in one call. Rows are per-row lists starting at finalMiny, grown at either end by findSpan.
 * newFinalSpan keeps each list sorted and disjoint, and nspans equals the total entries. arcSpan,
 * arcSpan0 and tailSpan turn one row of arc boundary data into inserts at up to four placements
 * chosen by mask bits; fillSpans drains and resets.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.ddx.mi.spans.Span;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

public class FinalSpanTable
{
    private int finalMiny;
    private int finalMaxy;
    private int nspans;
    @NotNull private final ArrayList<LinkedList<FinalSpan>> finalSpans;

    public FinalSpanTable()
    {
        finalMiny=0;
        // finalMaxy below finalMiny marks the table empty.
        finalMaxy=-1;
        nspans=0;
        finalSpans = new ArrayList<>();
    }

    public int getFinalMiny()
    {
        return finalMiny;
    }

    public int getFinalMaxy()
    {
        return finalMaxy;
    }

    public int getNspans()
    {
        return nspans;
    }

    @NotNull
    public ArrayList<LinkedList<FinalSpan>> getFinalSpans()
    {
        return finalSpans;
    }

    public void fillSpans(final Drawable pDrawable, final GC pGC)
    {
        if (nspans == 0) return;

        @NotNull final Spans spans = new Spans(nspans);

        for (int i=0; i<finalSpans.size(); ++i)
        {
            final LinkedList<FinalSpan> spansY = finalSpans.get(i);
            for (final FinalSpan finalSpan : spansY)
            {
                // Entries with max not above min are skipped; the width passed is max - min.
                if (finalSpan.max <= finalSpan.min) continue;
                spans.append(new Span(finalSpan.min, finalMiny+i, finalSpan.max-finalSpan.min));
            }
        }
        pGC.fillSpans(pDrawable, spans, true);
        // Reset to the empty state so the table can collect again.
        finalMiny=0;
        finalMaxy=-1;
        finalSpans.clear();
        nspans=0;
    }

    public LinkedList<FinalSpan> findSpan(final int y)
    {
        // grow finalspans high and low by amounts that reflect finalMiny/maxy
        if ((y < finalMiny) || (y > finalMaxy))
        {
            // For an empty table, y 5 sets finalMiny 5 and finalMaxy 4, so the growth branch adds
            // exactly one list.
            if (finalSpans.size() == 0)
            {
                finalMiny = y;
                finalMaxy = y - 1;
            }

            if (y < finalMiny)
            {
                for (int i=0; i<finalMiny-y; ++i)
                    finalSpans.add(0, new LinkedList<FinalSpan>());

                finalMiny = y;
            }
            else
            {
                for (int i=0; i<y-finalMaxy; ++i)
                    finalSpans.add(new LinkedList<FinalSpan>());

                finalMaxy = y;
            }
        }
        return finalSpans.get(y-finalMiny);
    }

    public void newFinalSpan(final int y, int xmin, int xmax)
    {
        final LinkedList<FinalSpan> finalSpanList = findSpan(y);
        @NotNull final ListIterator<FinalSpan> li = finalSpanList.listIterator();
        boolean preinsert = false;
        // Walk until an entry starts after xmax or overlaps; touching ranges like [0,5] and [5,8]
        // count as overlapping.
        while (li.hasNext())
        {
            final FinalSpan x = li.next();
            if (x.min > xmax)
            {
                preinsert = true;
                break;
            }
            if ((x.min <= xmax) && (xmin <= x.max))
            {
                x.min = Math.min(x.min, xmin);
                x.max = Math.max(x.max, xmax);
                xmin = x.min;
                xmax = x.max;
                // Absorb following entries that now overlap the widened range, removing each and
                // lowering nspans.
                while (li.hasNext())
                {
                    final FinalSpan next = li.next();
                    if (next.min > xmax || xmin > next.max) break;

                    x.min = Math.min(next.min, xmin);
                    x.max = Math.max(next.max, xmax);
                    xmin = x.min;
                    xmax = x.max;

                    li.remove();
                    --nspans;
                }
                return;
            }
        }
        // Step back over the entry starting after xmax so the new one is inserted before it,
        // keeping order.
        if (preinsert) li.previous();
        li.add(new FinalSpan(xmin, xmax));
        ++nspans;
    }

    // Emit the final spans of row y from the outer and inner boundary spans,
    // for each quadrant selected in mask.
    void arcSpan(final int y, final int lx, final int lw, final int rx, final int rw, final ArcDef def, final ArcBound bounds, final Accelerators acc, final int mask)
    {
        int    linx, rinx, loutx, routx;
        double	x, alt;
        if (bounds.innerI.isBoundedLE(y))
        {
            linx = -(lx+lw);
            rinx = rx;
        }
        else
        {
            // Otherwise the inner edge comes from hookX, lowered to the right line's intersection
            // when that line applies.
            x = def.hookX(y+acc.getFromIntY(), bounds, acc, 1);
            if (acc.getRight().isValid() && bounds.right.isBoundedLE(y+acc.getFromIntY()))
            {
                alt = acc.getRight().intersectLine(y+acc.getFromIntY());
                if (alt<x) x = alt;
            }
            linx = (int)-Math.ceil(acc.getFromIntX()-x);
            rinx = (int) Math.ceil(acc.getFromIntX()+x);
        }

        if (bounds.outerI.isBoundedLE(y))
        {
            loutx = -lx;
            routx = rx+rw;
        }
        else
        {
            // The outer edge uses hookX, raised to the left line's intersection when that line
            // applies.
            x = def.hookX(y+acc.getFromIntY(), bounds, acc, 0);

            if (acc.getLeft().isValid() && bounds.left.isBoundedLE(y+acc.getFromIntY()))
            {
                alt = x;
                x = acc.getLeft().intersectLine(y + acc.getFromIntY());
                if (x<alt) x = alt;
            }
            loutx = (int)-Math.ceil(acc.getFromIntX()-x);
            routx = (int) Math.ceil(acc.getFromIntX()+x);
        }

        // Each side is emitted only if its outer edge lies beyond its inner edge; bits 1 and 8
        // place the right piece at rows yOrgU - y and yOrgL + y, and bits 2 and 4 the left piece.
        if (routx > rinx)
        {
            if ((mask & 1) != 0)
            {
                newFinalSpan(acc.getYOrgU()-y, acc.getXOrg() + rinx, acc.getXOrg() + routx); // YU
            }
            if ((mask & 8) != 0)
            {
                newFinalSpan(acc.getYOrgL()+y, acc.getXOrg() + rinx, acc.getXOrg() + routx); // YL
            }
        }
        if (loutx > linx)
        {
            if ((mask & 2) != 0)
            {
                newFinalSpan(acc.getYOrgU() - y, acc.getXOrg() - loutx, acc.getXOrg() - linx);
            }
            if ((mask & 4) != 0)
            {
                newFinalSpan(acc.getYOrgL() + y, acc.getXOrg() - loutx, acc.getXOrg() - linx);
            }
        }
    }

    // Like arcSpan for row 0, but narrows the span to the left line's
    // x intercept when the inner boundary is bounded there.
    void arcSpan0(int lx, int lw, int rx, int rw, final ArcDef def, final ArcBound bounds, final Accelerators acc, final int mask)
    {
        // x is the smaller of w - ell and the left intercept; rx moves to ceil(fromIntX + x) while
        // rx + rw stays fixed.
        double  x;
        if ((bounds.innerI.isBoundedLE(0)) && acc.getLeft().isValid() && (bounds.left.isBoundedLE(0.0))
          && (acc.getLeft().getXIntercept() > 0))
        {
            x = def.getW()-def.getEll();
            if (acc.getLeft().getXIntercept() < x)
                x = acc.getLeft().getXIntercept();
            lw = (int)Math.ceil(acc.getFromIntX()-x) - lx;
            rw += rx;
            rx = (int)Math.ceil(acc.getFromIntX()+x);
            rw -= rx;
        }
        arcSpan(0, lx, lw, rx, rw, def, bounds, acc, mask);
    }

    // Emit the spans of a tail row of the arc.
    void tailSpan(final int y, final int lw, final int rw, final ArcDef def, final ArcBound bounds, final Accelerators acc, final int mask)
    {
        double x, xalt, rx, lx;
        int n;
        // When the outer boundary check fails and w equals h, this row emits nothing.
        if (bounds.outerI.isBoundedLE(y))
        {
            arcSpan(y, 0, lw, -rw, rw, def, bounds, acc, mask);
        }
        else if (!MiComputeArcs.dbEquals(def.getW(), def.getH()))
        {
            x = def.tailX(y+acc.getFromIntY(), bounds, acc);
            if (MiComputeArcs.dbEquals(y+acc.getFromIntY(), 0.0) && MiComputeArcs.dbEquals(x, -rw-acc.getFromIntX()))
                return; // degenerate tail on the x axis

            if (acc.getRight().isValid() && bounds.right.isBoundedLE(y+acc.getFromIntY()))
            {
                rx = x; 
                lx = -rx;
                xalt = acc.getRight().intersectLine(y + acc.getFromIntY());
                // is it in the right range?
                if ((xalt >= -rw - acc.getFromIntX()) && (xalt <= rx)) rx = xalt;
                // The left piece runs from ceil(fromIntX - x) to lw, and the right from -rw to the
                // clipped rx, each only if non-empty.
                n = (int)Math.ceil(acc.getFromIntX()+lx);
                if (lw > n)
                {
                    if ((mask & 2) != 0)
                        newFinalSpan(acc.getYOrgU()-y, acc.getXOrg() + n, acc.getXOrg() + lw); // YU
                    if ((mask & 4) != 0)
                        newFinalSpan(acc.getYOrgL()+y, acc.getXOrg() + n, acc.getXOrg() + lw); // YL
                }
                n = (int)Math.ceil(acc.getFromIntX()+rx);
                if (n > -rw)
                {
                    if ((mask & 1) != 0)
                        newFinalSpan(acc.getYOrgU()-y, acc.getXOrg() - rw, acc.getXOrg() + n);
                    if ((mask & 8) != 0)
                        newFinalSpan(acc.getYOrgL()+y, acc.getXOrg() - rw, acc.getXOrg() + n);
                }
            }
            arcSpan(y, (int)Math.ceil(acc.getFromIntX()-x), 0, (int)Math.ceil(acc.getFromIntX()+x), 0, def, bounds, acc, mask);
        }
    }

    /**
     * One x range of a row; newFinalSpan keeps a row's entries sorted and non-overlapping.
     */
    protected static class FinalSpan
    {
        protected int min;
        protected int max;
        protected FinalSpan(final int min, final int max)
        {
            this.min=min; this.max=max;
        }
        @Override
        public String toString()
        {
            return "["+min+", "+max+"]";
        }
    }
}
