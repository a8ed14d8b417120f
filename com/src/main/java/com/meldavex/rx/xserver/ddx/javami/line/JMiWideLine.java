/*
 * Draws a wide polyline by walking consecutive point pairs and handing each segment of non-zero
 * length to MiWideSegment.wideSegment, which fills leftFace and rightFace for that segment. Those
 * faces then drive the joins between segments, the round or projecting caps at the two ends, or,
 * when the path closes on itself, a join from the last segment back to the first. All drawing
 * calls share the span storage that validate creates, and polyLine releases it with
 * miCleanupSpanData when it finishes. A path with no visible segment is drawn as a single
 * degenerate segment with its caps.
 */
package com.meldavex.rx.xserver.ddx.javami.line;

import com.meldavex.rx.xserver.ddx.mi.helper.LineArc;
import com.meldavex.rx.xserver.ddx.mi.helper.LineFace;
import com.meldavex.rx.xserver.ddx.mi.helper.LineJoin;
import com.meldavex.rx.xserver.ddx.mi.helper.LineOnePoint;
import com.meldavex.rx.xserver.ddx.mi.line.MiWideSegment;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyLine;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JMiWideLine implements IGCOpsPolyLine
{

    /**
     * Span storage shared by every drawing call in one polyLine. It is replaced on each validate
     * and is null before the first one, which the width-1 round-cap branches test for.
     */
    @Nullable
    private JSpanData spanData;


    @Override
    public void validate(@NotNull GC gc, Set<GCChangeAttributes> stateChanges) {

        // A new JSpanData on every validate picks up the current drawable and line style, since
        // the line style decides whether a second span group exists.
        spanData = new JSpanData(gc.getDrawable(), gc);//Allocate spans storage
    }

    @Override
    public void polyLine(Drawable pDraw,GC pGC,CoordinateMode coordMode, LISTofPOINT pptInit)
    {
        // npt counts the remaining points. The loop predecrements it, so it runs once per segment,
        // and npt == 1 marks the last segment: with 3 points, npt is 2 and then 1.
        int npt=pptInit.nPoints();
        LineFace leftFace = new LineFace();
        LineFace rightFace = new LineFace();
        LineFace prevRightFace = new LineFace();
        LineFace firstFace = new LineFace();
        boolean somethingDrawn = false, selfJoin, projectLeft, projectRight, first = true;
        LineArc lineArc = null;
        int pixel = pGC.getFgPixel();
        int x2, y2, pPtIndex=0,pPtX1,pPtY1,x1,y1;
        // x2,y2 always hold the absolute end of the current segment; in Previous mode they
        // accumulate the relative offsets.
        x2 = pptInit.getPointX(0);
        y2 = pptInit.getPointY(0);


        selfJoin = calcSelfJoin(npt,coordMode,x2,y2,pptInit);
        /* if the last point is the same as the first point, we may have to
        * join the first and last segments */

        projectLeft = ((pGC.getCapStyle() == CapStyle.Projecting) && !selfJoin);
        projectRight = false;
        while(--npt>0)
        {
            x1 = x2;
            y1 = y2;
            pPtX1 = pptInit.getPointX(++pPtIndex);
            pPtY1 = pptInit.getPointY(pPtIndex);
            if (coordMode==CoordinateMode.Previous)
            {
                x2 += pPtX1;
                y2 += pPtY1;
            }
            else
            {
                x2 = pPtX1;
                y2 = pPtY1;
            }
            if ((x1 != x2) || (y1 != y2))	/* zero-length segments are not drawn */
            {
                somethingDrawn = true;
                if ((npt == 1) && (pGC.getCapStyle() == CapStyle.Projecting ) && !selfJoin)
                    projectRight = true;
                MiWideSegment.wideSegment (pDraw, pGC, pixel, spanData, x1, y1, x2, y2,
                        projectLeft, projectRight, leftFace, rightFace);
                // On the first drawn segment, a closed path saves its left face so the last
                // segment can join to it; an open path gets a start cap here instead.
                if (first)
                {
                    if (selfJoin)
                        firstFace.copy(leftFace);
                    else if (pGC.getCapStyle()==CapStyle.Round)
                    {
                        // A one-pixel-wide line with no span storage is capped with a single point
                        // rather than an arc.
                        if (pGC.getLineWidth() == 1 && spanData==null)
                        {
                            LineOnePoint.miLineOnePoint(pDraw, pGC, pixel, x1, y1);
                        }
                        else
                        {
                            if (lineArc==null)
                                lineArc = new LineArc(pDraw, pGC);
                            lineArc.miLineArc(pixel, spanData, leftFace, null,0.0,0.0, true);
                        }
                    }
                }
                else {
                    // Every later segment is joined to the previous one through this segment's
                    // left face and the previous segment's right face.
                    LineJoin.miLineJoin (pDraw, pGC, pixel, spanData, leftFace, prevRightFace);
                }
                // This is a copy, because rightFace is the same object that the next wideSegment
                // call overwrites.
                prevRightFace.copy(rightFace);
                first = false;
                // Only the first drawn segment may project its start.
                projectLeft = false;
            }
            // After the last segment, the code either joins back to the saved first face or adds
            // the round end cap. It uses the right face of the last segment that was drawn.
            if ((npt == 1) && somethingDrawn)
            {
                if (selfJoin)
                    LineJoin.miLineJoin (pDraw, pGC, pixel, spanData, firstFace, rightFace);
                else if (pGC.getCapStyle()==CapStyle.Round)
                {
                    if (pGC.getLineWidth() == 1 && spanData==null)
                    {
                        LineOnePoint.miLineOnePoint(pDraw, pGC, pixel, x2, y2);
                    }
                    else{
                        if (lineArc==null)
                            lineArc = new LineArc(pDraw, pGC);
                        lineArc.miLineArc (pixel, spanData, null, rightFace,0.0,0.0,true);
                    }
                }
            }
        }
        // This branch runs when every point coincides or only one point was given; a zero-length
        // segment at x2,y2 is drawn, projecting both ends when the cap style is Projecting.
        if (!somethingDrawn)
        {
            projectLeft = (pGC.getCapStyle() == CapStyle.Projecting);
            MiWideSegment.wideSegment (pDraw, pGC, pixel, spanData, x2, y2, x2, y2,
                    projectLeft, projectLeft, leftFace, rightFace);
            if (pGC.getCapStyle()==CapStyle.Round)
            {
                if (lineArc==null)
                    lineArc = new LineArc (pDraw, pGC);
                lineArc.miLineArc (pixel, spanData, leftFace, null,0.0,0.0, true);
                rightFace.dx = -1;
                lineArc.miLineArc (pixel, spanData, null, rightFace,0.0,0.0, true);
            }
        }
        if (spanData!=null)
        {
            spanData.miCleanupSpanData ();
        }
    }

    /**
     * Returns true only when there is more than one point and the final absolute point equals the
     * first. In Previous mode it sums offsets 1..npt-1 onto the first point: (0,0),(5,0),(-5,0)
     * ends at (0,0), so the result is true. A single point gives false.
     */
    private boolean calcSelfJoin(int npt, CoordinateMode mode, int x2, int y2, LISTofPOINT pPts) {
    	boolean selfJoin = false;
    	if (npt > 1)
        {
            if (mode==CoordinateMode.Previous)
            {
                int x1 = x2;
                int y1 = y2;
                for (int i=1; i < npt; i++)
                {
                    x1 += pPts.getPointX(i);
                    y1 += pPts.getPointY(i);
                }
                if ((x2 == x1) && (y2 == y1))
                	selfJoin = true;
            }
            else if ((x2 == pPts.getPointX(npt-1)) && (y2 == pPts.getPointY(npt-1)))
            	selfJoin = true;
        }
    	return selfJoin;
    }

}
