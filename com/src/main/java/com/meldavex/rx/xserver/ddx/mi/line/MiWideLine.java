/*
 * Draws a wide poly-line by splitting it into segments handled by MiWideSegment.wideSegment and
 * then joining or capping them. Each drawn segment reports its two end faces: the previous right
 * face is joined to the current left face by LineJoin, and the outer ends get round caps through
 * LineArc or LineOnePoint. A closed path, one whose last point equals its first, gets a join
 * between its last and first faces instead of end caps. Span state from SpanData is set up once
 * per call and released at the end.
 */
package com.meldavex.rx.xserver.ddx.mi.line;

import com.meldavex.rx.xserver.ddx.mi.helper.LineArc;
import com.meldavex.rx.xserver.ddx.mi.helper.LineFace;
import com.meldavex.rx.xserver.ddx.mi.helper.LineJoin;
import com.meldavex.rx.xserver.ddx.mi.helper.LineOnePoint;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanData;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyLine;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MiWideLine implements IGCOpsPolyLine {

    /**
     * This GC operation keeps no per-GC state, so nothing needs recomputing on a GC change.
     */
    @Override public void validate(GC gc, Set<GCChangeAttributes> stateChanges) { }

    @Override
    public void polyLine(@NotNull Drawable pDraw, @NotNull GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {
        int npt = pptInit.nPoints();
        LineFace leftFace = new LineFace();
        LineFace rightFace = new LineFace();
        LineFace prevRightFace = new LineFace();
        LineFace firstFace = new LineFace();
        boolean somethingDrawn = false;
        LineArc lineArc = null;

        SpanData spanData = SpanData.miSetupSpanData(pGC, npt, pDraw);
        int pixel = pGC.getFgPixel();
 
        int x2 = pptInit.getPointX(0);
        int y2 = pptInit.getPointY(0);
        boolean first = true;
        // Projecting caps are applied only to an open path: projectLeft at the first drawn
        // segment, and projectRight on the last one.
        boolean selfJoin = calcSelfJoin(npt, mode, x2, y2, pptInit);
        boolean projectLeft = (pGC.getCapStyle() == CapStyle.Projecting) && !selfJoin;
        boolean projectRight = false;
        int pPtIndex = 0;

        // npt counts down so that npt==1 marks the last segment. In Previous mode each point is an
        // offset added to the point before it.
        while (--npt > 0) {
            int x1 = x2;
            int y1 = y2;

            pPtIndex++;
            x2 = pptInit.getPointX(pPtIndex);
            y2 = pptInit.getPointY(pPtIndex);

            if (mode == CoordinateMode.Previous) {
                x2 += x1;
                y2 += y1;
            }

            // Zero-length segments are skipped entirely. They neither draw nor take part in joins,
            // so the join links the segments on either side.
            if ((x1 != x2) || (y1 != y2)) {
                somethingDrawn = true;

                if (npt == 1 && (pGC.getCapStyle() == CapStyle.Projecting) && !selfJoin) {
                    projectRight = true;
                }
                MiWideSegment.wideSegment(pDraw, pGC, pixel, spanData, x1, y1, x2, y2,
                        projectLeft, projectRight, leftFace, rightFace);

                if (first) {
                    // For a closed path, the first left face is saved so the final join can
                    // connect to it. With width 1 and no span data, a round cap is just one pixel.
                    if (selfJoin) {
                        firstFace.copy(leftFace);
                    } else if (pGC.getCapStyle() == CapStyle.Round) {
                        if ((pGC.getLineWidth() == 1) && (spanData == null)) {
                            LineOnePoint.miLineOnePoint(pDraw, pGC, pixel, x1, y1);
                        } else {
                            if (lineArc == null) { lineArc = new LineArc(pDraw, pGC); }
                            lineArc.miLineArc(pixel, spanData, leftFace, null, 0.0, 0.0, true);
                        }
                    }
                } else {
                    LineJoin.miLineJoin(pDraw, pGC, pixel, spanData, leftFace, prevRightFace);
                }

                prevRightFace.copy(rightFace);
                first = false;
                projectLeft = false;
            }

            // The end is handled only after the last segment. If that segment had zero length,
            // rightFace still holds the last drawn segment's end.
            if ((npt == 1) && somethingDrawn) {
                if (selfJoin) {
                    LineJoin.miLineJoin(pDraw, pGC, pixel, spanData, firstFace, rightFace);
                } else if (pGC.getCapStyle() == CapStyle.Round) {
                    if ((pGC.getLineWidth() == 1) && (spanData == null)) {
                        LineOnePoint.miLineOnePoint(pDraw, pGC, pixel, x2, y2);
                    } else {
                        if (lineArc == null) { lineArc = new LineArc(pDraw, pGC); }
                        lineArc.miLineArc(pixel, spanData, null, rightFace, 0.0, 0.0, true);
                    }
                }
            }
        }
        // When every point coincides, a single zero-length segment is drawn at the last point.
        // With round caps, two half-arcs are drawn, and the right face's dx is set to -1 before
        // the second.
        if (!somethingDrawn) {
            projectLeft = pGC.getCapStyle() == CapStyle.Projecting;
            MiWideSegment.wideSegment(pDraw, pGC, pixel, spanData, x2, y2, x2, y2,
                    projectLeft, projectLeft, leftFace, rightFace);
            if (pGC.getCapStyle() == CapStyle.Round) {
                if (lineArc == null) { lineArc = new LineArc(pDraw, pGC); }
                lineArc.miLineArc(pixel, spanData, leftFace, null, 0.0, 0.0, true);
                rightFace.dx = -1;
                lineArc.miLineArc(pixel, spanData, null, rightFace, 0.0, 0.0, true);
            }
        }

        if (spanData != null) spanData.miCleanupSpanData();
    }

    /**
     * In Previous mode the offsets are summed onto the first point. For example,
     * (5,5),(3,0),(-3,0) gives (5,5), so the path is closed. In Origin mode the first and last
     * points are compared directly. A single point is never treated as closed.
     */
    private boolean calcSelfJoin(int npt, CoordinateMode mode, int x2, int y2, LISTofPOINT pPts) {
        boolean selfJoin = false;
        if (npt > 1) {
            if (mode == CoordinateMode.Previous) {
                int x1 = x2;
                int y1 = y2;
                for (int i = 1; i < npt; i++) {
                    x1 += pPts.getPointX(i);
                    y1 += pPts.getPointY(i);
                }
                if (x2 == x1 && y2 == y1) {
                    selfJoin = true;
                }
            } else if ((x2 == pPts.getPointX(npt - 1)) && (y2 == pPts.getPointY(npt - 1))) {
                selfJoin = true;
            }
        }
        return selfJoin;
    }
}
