/*
 * Rasterises a filled polygon into horizontal spans and hands them to the GC's fillSpans.
 * fillPolygon first turns the point list into absolute coordinates, then picks a scanline walk
 * along the left and right edges for convex shapes, or an edge table for other shapes. The fields
 * ymin and ymax are shared: getPolyYBounds writes them and miFillConvexPoly reads them right
 * after.
 */
package com.meldavex.rx.xserver.ddx.mi.ops;

import com.meldavex.rx.xserver.ddx.mi.helper.BresenhamPolygon;
import com.meldavex.rx.xserver.ddx.mi.helper.EdgeTable;
import com.meldavex.rx.xserver.ddx.mi.helper.EvenOddActiveEdgeTable;
import com.meldavex.rx.xserver.ddx.mi.helper.WindingActiveEdgeTable;
import com.meldavex.rx.xserver.ddx.mi.spans.Span;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.FillRule;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillPolygon;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.structures.Shape;
import com.meldavex.rx.xserver.dix.structures.X_Point;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A default fill polygon implementation for all GC types, handling convex
 * shapes and general shapes.
 *
 */
public class MiFillPolygon implements IGCOpsFillPolygon {
    @Nullable
    private X_Point[] adjustedPoints = null;

    /**
     * Vertical bounds of the current point set, valid only after getPolyYBounds has run on it.
     */
    private int ymin = 0;
    private int ymax = 0;

    /**
     * Initial size given to the Spans buffer in the general fill; the convex fill sizes its buffer
     * by scanline count instead.
     */
    private static final int NUM_POINTS_TO_BUFFER = 200;

    @Override
    public void fillPolygon(@NotNull Drawable pDrawable, GC pGC, Shape shape, CoordinateMode mode, LISTofPOINT pPts) {
        adjustedPoints = new X_Point[pPts.nPoints()];
        for(int i=0;i<adjustedPoints.length;i++) {
            // Coordinates are narrowed to short, so only their low 16 bits survive.
            adjustedPoints[i] = new X_Point((short) pPts.getPointX(i), (short) pPts.getPointY(i));
        }

        int xorg, yorg;
        if (pGC.isMiTranslate()) {
            xorg = pDrawable.getX();
            yorg = pDrawable.getY();
        } else {
            xorg = 0;
            yorg = 0;
        }

        // The first point gets the origin in both modes; in Previous mode the later points inherit
        // it through accumulation rather than being offset again.
        adjustedPoints[0].x += xorg;
        adjustedPoints[0].y += yorg;

        switch (mode) {
            case Origin:
                // All points are relative to the pDraw's x,y.
                for (int i = 1; i < adjustedPoints.length; i++) {
                    adjustedPoints[i].x += xorg;
                    adjustedPoints[i].y += yorg;
                }
                break;
            case Previous:
                for (int i = 1; i < adjustedPoints.length; i++) {
                    // Each point is a delta from the already absolute previous point, e.g. origin
                    // (100,0), points (10,10) then (5,0) give (110,10) then (115,10).
                    adjustedPoints[i].x += adjustedPoints[i-1].x;
                    adjustedPoints[i].y += adjustedPoints[i-1].y;
                }
                break;
        }

        if (shape == Shape.Convex) {
            miFillConvexPoly(pDrawable, pGC, adjustedPoints);
        } else {
            miFillGeneralPoly(pDrawable, pGC, adjustedPoints);
        }
    }

    @Override public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {

    }

    private void miFillConvexPoly(Drawable dst, GC pgc, final X_Point[] ptsIn) {
        BresenhamPolygon bpl = null;
        BresenhamPolygon bpr = null;

        final int count = ptsIn.length;
        // imin is the topmost vertex; on a tie the lowest index wins because the comparison is
        // strict.
        int imin = getPolyYBounds(ptsIn);

        // One span per scanline at most, so this is the Spans capacity.
        int dy = ymax - ymin + 1;

        if ((count < 3) || (dy < 0))
            return;

        Spans spans = new Spans(dy);
        /* start at the topmost point */
        int nextright = imin;
        // Both walks start at the top vertex: the left one steps forward through the array, the
        // right one backward, each wrapping around.
        int nextleft = nextright;
        int y = ptsIn[nextleft].y;
        do {
            // When the scan reaches a vertex, a new Bresenham edge is started toward the next
            // vertex on that side.
            if (ptsIn[nextleft].y == y) {
                int left = nextleft;
                if (++nextleft >= count)
                    nextleft = 0;
                bpl =
                    new BresenhamPolygon(ptsIn[nextleft].y -
                                         ptsIn[left].y,
                                         ptsIn[left].x,
                                         ptsIn[nextleft].x);
            }
            if (ptsIn[nextright].y == y) {
                int right = nextright;
                if (--nextright < 0)
                    nextright = count - 1;
                bpr = new BresenhamPolygon(ptsIn[nextright].y - ptsIn[right].y, ptsIn[right].x, ptsIn[nextright].x);
            }

            // Emit one span per scanline down to the next vertex on either side.
            int i = Math.min(ptsIn[nextleft].y, ptsIn[nextright].y) - y;
            // A negative count means the next vertex lies above the current row, which a convex
            // outline walked from its top cannot produce; the method then returns without drawing
            // anything.
            if (i < 0)
                return;
            while (i-- > 0) {
                    // The span starts at whichever edge is further left, with its width equal to
                    // the gap between the two edges.
                    if (bpl.getX() < bpr.getX())
                        spans.append(new Span(bpl.getX(), y,  bpr.getX() - bpl.getX()));
                    else
                        spans.append(new Span(bpr.getX(), y, bpl.getX() - bpr.getX()));
                y++;
                bpl.increment ();
                bpr.increment ();
            }
        } while (y != ymax);

        pgc.fillSpans(dst, spans, true);
    }

    private int getPolyYBounds(X_Point[] pts) {
        int ptMin = 0;

        // ymin and ymax start from the first point and are widened by the loop, so a single point
        // gives ymin equal to ymax.
        ymax = pts[0].y;
        ymin = ymax;
        for(int i = 1;i<pts.length;i++) {
            if (pts[i].y < ymin) {
                ptMin = i;
                ymin = pts[i].y;
            }
            if (pts[i].y > ymax) ymax = pts[i].y;
        }
        return ptMin;
    }

    private void miFillGeneralPoly(Drawable dst, GC pgc, X_Point[] ptsIn) {

        final int count = ptsIn.length;
        Spans spans;

        if (count < 3) {
            return;
        }

        spans = new Spans(NUM_POINTS_TO_BUFFER);

        // The edge table is built from the absolute points; the fill rule then decides which
        // active edge table turns its edges into spans.
        EdgeTable edgeTable = new EdgeTable(dst, pgc, ptsIn);
        if (pgc.getFillRule() == FillRule.EvenOddRule) {
            edgeTable.evenOddRuleFill(new EvenOddActiveEdgeTable(), spans );
        } else {
            edgeTable.windingRuleFill(new WindingActiveEdgeTable(), spans );
        }
        pgc.fillSpans(dst, spans, true);

    }

}
