/*
 * Builds, from a closed polygon's vertices, a table of edges bucketed by their top scanline, then
 * drives a fill from ymin to ymax. Each vertex is paired with the one before it, and the first
 * with the last, into an EdgeTableEntry that holds its last scanline and a BresenhamPolygon
 * tracking its x. The fill methods walk the buckets in ascending scanline order alongside y. They
 * load each bucket into the given ActiveEdgeTable on its scanline and have it emit spans and
 * re-sort for every y.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.X_Point;

import java.util.LinkedList;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EdgeTable {

    public static class EdgeTableEntry {

        @SuppressWarnings("WeakerAccess")
        protected int ymax;
        @SuppressWarnings("WeakerAccess")
        protected BresenhamPolygon bres;
        private EdgeTableEntry nextWETE;
        @SuppressWarnings("WeakerAccess")
        protected boolean clockwise;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(400);
            sb.append(super.toString().replace("xserver.ddx.mi.helper.", ""));
            sb.append(": ymax=" + ymax);
            sb.append(bres == null ? ", bres=null" : ", bres.x=" + bres.getX());
            sb.append(", clockwise=" + clockwise);
            return sb.toString();
        }

        public int getYmax() {
            return ymax;
        }

        public BresenhamPolygon getBres() {
            return bres;
        }

        @SuppressWarnings("unused")
        public EdgeTableEntry getNextWETE() {
            return nextWETE;
        }

        @SuppressWarnings("unused")
        public boolean isClockwise() {
            return clockwise;
        }

        public void setNextWETE(@Nullable EdgeTableEntry nextWETE) {
            this.nextWETE = nextWETE;
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected int ymax;
    @SuppressWarnings("WeakerAccess")
    protected int ymin;
    @SuppressWarnings("WeakerAccess")
    protected LinkedList<ScanLineEntry> scanlines;
    @SuppressWarnings("WeakerAccess")
    protected EdgeTableEntry[] pETEs;
    @SuppressWarnings("WeakerAccess")
    protected final GC pGC;
    @SuppressWarnings("WeakerAccess")
    protected final Drawable draw;



    public EdgeTable(Drawable draw, GC gc, @NotNull X_Point[] pts) {
        this.draw = draw;
        this.pGC = gc;
        // With fewer than two points only draw and pGC are set; scanlines and pETEs stay null.
        if (pts.length < 2) return;

        pETEs = new EdgeTableEntry[pts.length];
        scanlines = new LinkedList<>();

        ymax = Integer.MIN_VALUE;
        ymin = Integer.MAX_VALUE;

        // Starting from the last point closes the polygon, so the first edge runs from the last
        // vertex to the first.
        X_Point prevPt = pts[pts.length - 1];

        for (int i = 0; i < pts.length; i++) {
            X_Point currPt = pts[i];

            pETEs[i] = new EdgeTableEntry();
            X_Point bottom;
            X_Point top;
            // clockwise is true when the edge runs down from prevPt to currPt or is level, and
            // false when it runs up.
            if (prevPt.y > currPt.y) {
                bottom = prevPt;
                top = currPt;
                pETEs[i].clockwise = false;
            } else {
                bottom = currPt;
                top = prevPt;
                pETEs[i].clockwise = true;
            }

            // Horizontal edges keep an entry in pETEs but get no bres and are not inserted, since
            // they cross no scanline.
            if (bottom.y != top.y) {
                // ymax is one less than the bottom y, so an edge covers rows top.y through
                // bottom.y-1 and leaves the shared vertex row to the next edge. Example: top y 2
                // and bottom y 6 give ymax 5 and dy 4.
                pETEs[i].ymax = bottom.y-1;


                int dy = bottom.y - top.y;

                pETEs[i].bres = new BresenhamPolygon(dy, top.x, bottom.x);

                miInsertEdgeInET(pETEs[i], top.y);

                // These bounds drive the fill loops, which run y from ymin up to but excluding
                // ymax.
                ymax = Math.max(ymax, prevPt.y);
                ymin = Math.min(ymin, prevPt.y);
            }
            prevPt = currPt;
        }
    }

    /**
     * Buckets stay in ascending scanline order, and a new one is created when none matches. Within
     * a bucket edges are ordered by starting x, and an edge equal to an existing one goes after
     * it. Example: with buckets 3 and 8, inserting at scanline 5 places a new bucket between them.
     */
    private void miInsertEdgeInET(@NotNull EdgeTableEntry ete, int scanline) {
        ScanLineEntry pSLL = null;
        {
            ListIterator<ScanLineEntry> li = scanlines.listIterator();
            while (li.hasNext()) {
                pSLL = li.next();
                if (pSLL.scanline >= scanline) break;
            }
            // Either the list was empty or every bucket lies above this scanline, so the new
            // bucket goes at the end.
            if (pSLL == null || pSLL.scanline < scanline) {
                pSLL = new ScanLineEntry(scanline);
                scanlines.add(pSLL);
            } else if (pSLL.scanline > scanline) {
                // The loop stopped on a later bucket; stepping back places the new bucket before
                // it.
                li.previous();
                pSLL = new ScanLineEntry(scanline);
                li.add(pSLL);
            }
        }
        {
            EdgeTableEntry start = null;
            ListIterator<EdgeTableEntry> li = pSLL.edgelist.listIterator();
            while (li.hasNext()) {
                start = li.next();
                if (start.bres.getX() >= ete.bres.getX()) break;
            }
            if (start == null || start.bres.getX() < ete.bres.getX()) {
                pSLL.edgelist.add(ete);
            } else if (start.bres.getX() <= ete.bres.getX()) {
                li.add(ete);
            } else {
                li.previous();
                li.add(ete);
            }
        }
    }

    /**
     * Loading comes before emitEdges so that edges starting on y take part in its spans. Sorting
     * comes after, because emitting steps each edge's x. Since buckets and y both ascend, one
     * iterator pass serves the whole loop.
     */
    public void evenOddRuleFill(ActiveEdgeTable aet, Spans spans) {
        ScanLineEntry pSLL = null;
        {
            ListIterator<ScanLineEntry> li = scanlines.listIterator();
            if (li.hasNext()) pSLL = li.next();
            for (int y = ymin; y < ymax; y++) {
                if (pSLL != null && y == pSLL.scanline) {
                    aet.miLoadAET(pSLL.edgelist);
                    if (li.hasNext()) {
                        pSLL = li.next();
                    } else {
                        pSLL = null;
                    }
                }
                aet.emitEdges(draw, pGC, spans, y);
                aet.miInsertionSort();
            }
        }
    }

    /**
     * Same walk as evenOddRuleFill, except the winding table is recomputed after each load and
     * again whenever the edges are reordered or emitEdges returns true.
     */
    public void windingRuleFill(WindingActiveEdgeTable aet, Spans spans) {
        ScanLineEntry pSLL = null;
        ListIterator<ScanLineEntry> li = scanlines.listIterator();
        if (li.hasNext()) pSLL = li.next();
        for (int y = ymin; y < ymax; y++) {
            if (pSLL != null && y == pSLL.scanline) {
                aet.miLoadAET(pSLL.edgelist);
                aet.micomputeWAET();
                if (li.hasNext()) {
                    pSLL = li.next();
                } else {
                    pSLL = null;
                }
            }
            boolean fixWAET = aet.emitEdges(draw, pGC, spans, y);

            // miInsertionSort comes first in the condition so it always runs; with fixWAET first,
            // a true value would skip the sort.
            if(aet.miInsertionSort() || fixWAET)
                aet.micomputeWAET();
        }
    }
}
