/*
 * Draws a wide dashed polyline by walking consecutive point pairs and handing each non-empty
 * segment to MiWideDashSegment, which paints the dashes and advances the shared DashInfo. After
 * each segment it adds joins or caps, depending on whether the dash phase at that end is on or
 * off. The previous segment's right face and the first segment's left face carry across
 * iterations, so a closed path (first point equal to last) is joined back onto its start instead
 * of capped. Input whose points all coincide draws a single dot. All painting goes through one
 * SpanData set up before the loop and cleaned up at the end.
 */
package com.meldavex.rx.xserver.ddx.mi.line;

import com.meldavex.rx.xserver.ddx.mi.helper.DashInfo;
import com.meldavex.rx.xserver.ddx.mi.helper.FillPolygonHelper;
import com.meldavex.rx.xserver.ddx.mi.helper.LineArc;
import com.meldavex.rx.xserver.ddx.mi.helper.LineFace;
import com.meldavex.rx.xserver.ddx.mi.helper.LineJoin;
import com.meldavex.rx.xserver.ddx.mi.helper.PolyBuildEdge;
import com.meldavex.rx.xserver.ddx.mi.helper.PolyEdge;
import com.meldavex.rx.xserver.ddx.mi.helper.PolyFillRectangleHelper;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanData;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.LineStyle;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyLine;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MiWideDash implements IGCOpsPolyLine {

    public MiWideDash() {
    }

    /**
     * Does nothing on GC changes; polyLine reads every attribute it needs from the GC on each
     * call.
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {

    }

    @Override
    public void polyLine(@NotNull Drawable pDraw, @NotNull GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {
        int npt = pptInit.nPoints();
        LineFace leftFace = new LineFace(), rightFace = new LineFace();
        LineFace prevRightFace = new LineFace();
        LineFace firstFace = new LineFace();
        // Built from the GC dash list; its dash index and offset carry the pattern phase from one
        // segment into the next.
        DashInfo dashInfo = new DashInfo(pGC.getDash());
        boolean projectLeft, projectRight;
        boolean somethingDrawn = false;
        boolean firstIsFg = false, prevIsFg = false;
        LineArc lineArc = null;

        if (pGC.getLineStyle() == LineStyle.DoubleDash &&
                (pGC.getFillStyle() == FillStyle.OpaqueStippled ||
                        pGC.getFillStyle() == FillStyle.Tiled)) {
            // We don't handle these properly. So, draw as a wide line and get done
            MiWideLine mwl = new MiWideLine();
            mwl.polyLine(pDraw, pGC, mode, pptInit);
            return;
        }

        if (npt == 0) {
            return;
        }

        boolean first = true;
        // Never reassigned, so every arc below receives 0,0 for these arguments.
        int xa = 0, ya = 0;

        SpanData spanData = SpanData.miSetupSpanData(pGC, npt, pDraw);
        boolean endIsFg = false;

        int x2 = pptInit.getPointX(0);
        int y2 = pptInit.getPointY(0);

        boolean selfJoin = false;
        // In Previous mode each point is an offset from the one before, so the last absolute point
        // is the first plus all later offsets; e.g. (10,10),(5,0),(-5,0) sums back to (10,10),
        // making the path closed.
        if (mode == CoordinateMode.Previous) {
            int x1 = x2;
            int y1 = y2;
            int nptTmp = npt, pPtsTmp = 1;
            while (--nptTmp > 0) {
                x1 += pptInit.getPointX(pPtsTmp);
                y1 += pptInit.getPointY(pPtsTmp);
                pPtsTmp++;
            }
            if (x2 == x1 && y2 == y1) {
                selfJoin = true;
            }
        } else
            if ((x2 == pptInit.getPointX(npt - 1)) &&
                (y2 == pptInit.getPointY(npt - 1))) {
            selfJoin = true;
        }
        // A closed path gets no starting projecting cap because its start is joined to the end
        // later.
        projectLeft = (pGC.getCapStyle() == CapStyle.Projecting && !selfJoin);
        projectRight = false;
        // Advances the pattern by the GC dash offset before any segment so the first dash starts
        // at the right phase.
        dashInfo.miStepDash(pGC.getDashOffset());

        int ptIndex = 0;
        // npt counts the points still to visit, so npt == 1 marks the last segment.
        while (--npt > 0) {
            int x1 = x2;
            int y1 = y2;
            ptIndex++;
            x2 = pptInit.getPointX(ptIndex);
            y2 = pptInit.getPointY(ptIndex);

            if (mode == CoordinateMode.Previous) {
                x2 += x1;
                y2 += y1;
            }

            // Zero-length segments are skipped entirely, leaving faces, phase flags and dash state
            // unchanged.
            if ((x1 != x2) || (y1 != y2)) {
                somethingDrawn = true;
                if ((npt == 1) &&
                        (pGC.getCapStyle() == CapStyle.Projecting)) {
                    // On the last segment a projecting end cap is requested, unless the path is
                    // closed and its start was on, in which case the end is joined to firstFace
                    // instead.
                    if (!selfJoin || !firstIsFg) {
                        projectRight = true;
                    }
                }
                // Read before the segment is drawn because wideDashSegment advances the index; an
                // even index means the segment starts in an on dash.
                int prevDashIndex = dashInfo.getDashIndex();

                MiWideDashSegment.wideDashSegment(pDraw, pGC, spanData,
                        dashInfo, x1, y1, x2, y2,
                        projectLeft, projectRight, leftFace, rightFace);
                boolean startIsFg = (prevDashIndex & 1) == 0;
                endIsFg = ((dashInfo.getDashIndex() & 1) ^
                        ((dashInfo.getDashOffset() != 0) ? 1 : 0)) != 0;

                // Under OnOffDash nothing is painted in off dashes, so the start needs a join or
                // cap only when it is on; DoubleDash paints odd dashes with the background pixel.
                if ((pGC.getLineStyle() == LineStyle.DoubleDash || startIsFg)) {
                    int pixel = startIsFg ? pGC.getFgPixel() : pGC.getBgPixel();
                    // Joins to the previous segment only when that segment ended painted, or when
                    // the style is not OnOffDash.
                    if (!first &&
                            (pGC.getLineStyle() != LineStyle.OnOffDash || prevIsFg)) {
                        LineJoin.miLineJoin(pDraw, pGC, pixel, spanData,
                                leftFace, prevRightFace);
                    } else if (first && selfJoin) {
                        firstFace.copy(leftFace);
                        firstIsFg = startIsFg;
                    } else if (pGC.getCapStyle() == CapStyle.Round) {
                        if (lineArc == null) {
                            lineArc = new LineArc(pDraw, pGC);
                        }
                        lineArc.miLineArc(pixel, spanData, leftFace, null,
                                xa, ya, true);
                    }
                }
                // Copied rather than assigned because leftFace and rightFace are the same objects
                // refilled for every segment.
                prevRightFace.copy(rightFace);
                prevIsFg = endIsFg;
                first = false;
                projectLeft = false;
            }
            // Runs on the last iteration even if that final segment had zero length, using
            // rightFace from the last segment actually drawn.
            if ((npt == 1) && somethingDrawn) {
                if (pGC.getLineStyle() == LineStyle.DoubleDash || endIsFg) {
                    int pixel = endIsFg ? pGC.getFgPixel() : pGC.getBgPixel();
                    // Closes the path by joining the end face to firstFace when the start was also
                    // painted.
                    if (selfJoin && (pGC.getLineStyle() == LineStyle.DoubleDash || firstIsFg)) {
                        LineJoin.miLineJoin(pDraw, pGC, pixel, spanData,
                                firstFace, rightFace);
                    } else if (pGC.getCapStyle() == CapStyle.Round) {
                        if (lineArc == null) {
                            lineArc = new LineArc(pDraw, pGC);
                        }
                        lineArc.miLineArc(pixel, spanData, null, rightFace, xa, ya, true);
                    }
                } else if (selfJoin && firstIsFg) {
                    int pixel = pGC.getFgPixel();

                    if (pGC.getCapStyle() == CapStyle.Projecting) {
                        miLineProjectingCap(pDraw, pGC, pixel, spanData, firstFace, true, true);
                    } else if (pGC.getCapStyle() == CapStyle.Round) {
                        if (lineArc == null) {
                            lineArc = new LineArc(pDraw, pGC);
                        }
                        lineArc.miLineArc(pixel, spanData, firstFace, null, xa, ya, true);
                    }
                }
            }
        }

        // No segment had length: draws one dot at the final point in the current dash colour; butt
        // caps draw nothing.
        if (!somethingDrawn &&
                (pGC.getLineStyle() == LineStyle.DoubleDash || ((dashInfo.getDashIndex() & 1) == 0))) {
            int pixel = ((dashInfo.getDashIndex() & 1) != 0) ? pGC.getBgPixel() : pGC.getFgPixel();
            switch (pGC.getCapStyle()) {
                case Round:
                    if (lineArc == null) {
                        lineArc = new LineArc(pDraw, pGC);
                    }
                    lineArc.miLineArc(pixel, spanData, null, null, x2, y2, false);
                    break;
                case Projecting:
                    // x1 holds the line width here; the square is centred, e.g. width 5 at (20,30)
                    // fills x 18..22 and y 28..32.
                    int x1 = pGC.getLineWidth();
                    PolyFillRectangleHelper.miPolyFillRectangleHelper(pDraw, pGC, pixel, spanData,
                            x2 - (x1 >> 1), y2 - (x1 >> 1), x1, x1);
                    break;
                default:
                    break;
            }
        }

        if (spanData != null) {
            spanData.miCleanupSpanData();
        }

    }

    /**
     * Fills the projecting cap polygon that extends half the line width beyond a face; isLeft
     * picks which end of the segment the face belongs to, and isInt anchors the edges at face.x,
     * face.y instead of 0,0.
     */
    private void miLineProjectingCap(Drawable pDraw, GC pGC, int pixel, SpanData spanData, LineFace face, boolean isLeft, boolean isInt) {
        PolyEdge[] lefts = new PolyEdge[2];
        PolyEdge[] rights = new PolyEdge[2];
        for (int i = 0; i < 2; i++) {
            lefts[i] = new PolyEdge();
            rights[i] = new PolyEdge();
        }
        int xorgi, yorgi;
        if (isInt) {
            xorgi = face.x;
            yorgi = face.y;
        } else {
            xorgi = 0;
            yorgi = 0;
        }
        int lw = pGC.getLineWidth();
        // Width 0 is treated as 1 so the cap covers at least one pixel.
        if (lw == 0) {
            lw++;
        }

        int dx = face.dx, dy = face.dy;
        double kk = face.kk;
        // Horizontal direction: the cap is an axis-aligned block lw rows tall centred on yorgi,
        // extended half the width left of the origin for a left face and right for a right face;
        // lw 5 gives rows yorgi-2 to yorgi+2.
        if (dy == 0) {
            lefts[0].height = lw;
            lefts[0].x = xorgi;
            if (isLeft) {
                lefts[0].x -= (lw >> 1);
            }
            lefts[0].stepx = 0;
            lefts[0].signdx = 1;
            lefts[0].e = -lw;
            lefts[0].dx = 0;
            lefts[0].dy = lw;

            rights[0].height = lw;
            rights[0].x = xorgi;
            if (!isLeft) {
                // Rounds up, so for lw 5 the right edge moves 3 pixels while a left face moves 2.
                rights[0].x += ((lw + 1) >> 1);
            }
            rights[0].stepx = 0;
            rights[0].signdx = 1;
            rights[0].e = -lw;
            rights[0].dx = 0;
            rights[0].dy = lw;
            FillPolygonHelper.miFillPolyHelper(pDraw, pGC, pixel, spanData,
                    yorgi - (lw >> 1), lw,
                    lefts, rights, 1, 1);
        } else if (dx == 0) {
            // Makes dy positive and flips isLeft so the extension still lands on the end this face
            // belongs to.
            if (dy < 0) {
                dy = -dy;
                isLeft = !isLeft;
            }
            int topy = yorgi;
            int bottomy = yorgi + dy;
            if (isLeft) {
                topy -= (lw >> 1);
            } else {
                bottomy += (lw >> 1);
            }
            // Both vertical edges span from topy to bottomy, the segment's length plus half the
            // width on the capped end.
            lefts[0].height = bottomy - topy;
            lefts[0].x = xorgi - (lw >> 1);
            lefts[0].stepx = 0;
            lefts[0].signdx = 1;
            lefts[0].e = -dy;
            lefts[0].dx = dx;
            lefts[0].dy = dy;

            rights[0].height = bottomy - topy;
            rights[0].x = lefts[0].x + (lw - 1);
            rights[0].stepx = 0;
            rights[0].signdx = 1;
            rights[0].e = -dy;
            rights[0].dx = dx;
            rights[0].dy = dy;
            FillPolygonHelper.miFillPolyHelper(pDraw, pGC, pixel, spanData,
                    topy, (bottomy - topy),
                    lefts, rights, 1, 1);
        } else {
            // Sloped case: four edges, two parallel to the line (offset kk) and two perpendicular
            // to it (direction -dy, dx).
            double xa = face.xa, ya = face.ya;

            int lefty, righty, topy = 0, bottomy, finaly;
            // (-ya, xa) is the face vector (xa, ya) turned a quarter turn, pointing along the line
            // direction.
            double projectXoff = -ya;
            double projectYoff = xa;
            PolyEdge right, left, top, bottom;
            // The slots that right, left, top and bottom occupy in lefts and rights depend on the
            // sign of dx.
            if (dx < 0) {
                right = rights[1];
                left = lefts[0];
                top = rights[0];
                bottom = lefts[1];
            } else {
                right = rights[0];
                left = lefts[1];
                top = lefts[0];
                bottom = rights[1];
            }
            double maxy;
            if (isLeft) {
                righty = PolyBuildEdge.miPolyBuildEdge(ya, kk, dx, dy,
                        xorgi, yorgi, 0, right);

                // Negating the offsets moves the next edge to the opposite side of the line.
                xa = -xa;
                ya = -ya;
                kk = -kk;
                lefty = PolyBuildEdge.miPolyBuildEdge(ya - projectYoff, kk,
                        dx, dy,
                        xorgi, yorgi, 1,
                        left);

                // For dx > 0 the second negation restores the original signs; for dx < 0 they stay
                // negated.
                if (dx > 0) {
                    ya = -ya;
                    xa = -xa;
                }
                {
                    double xap = xa - projectXoff;
                    double yap = ya - projectYoff;
                    // For a left face the top edge is the projected end, and the bottom edge
                    // passes through the face itself with constant 0.
                    topy = PolyBuildEdge.miPolyBuildEdge(yap,
                            xap * dx + yap * dy, -dy, dx,
                            xorgi, yorgi,
                            dx > 0 ? 1 : 0,
                            top);
                    bottomy = PolyBuildEdge.miPolyBuildEdge(ya, 0.0,
                            -dy, dx, xorgi, yorgi,
                            dx < 0 ? 1 : 0,
                            bottom);
                }
                maxy = -ya;

            } else {
                righty = PolyBuildEdge.miPolyBuildEdge(ya - projectYoff, kk,
                        dx, dy,
                        xorgi, yorgi, 0,
                        right);
                xa = -xa;
                ya = -ya;
                kk = -kk;
                lefty = PolyBuildEdge.miPolyBuildEdge(ya, kk,
                        dx, dy, xorgi, yorgi, 1,
                        left);

                if (dx > 0) {
                    ya = -ya;
                    xa = -xa;
                }
                {
                    double xap = xa - projectXoff;
                    double yap = ya - projectYoff;
                    topy = PolyBuildEdge.miPolyBuildEdge(ya, 0.0,
                            -dy, dx,
                            xorgi, xorgi,
                            dx > 0 ? 1 : 0,
                            top);

                    bottomy = PolyBuildEdge.miPolyBuildEdge(yap,
                            xap * dx + yap * dy, -dy, dx, xorgi, xorgi,
                            dx < 0 ? 1 : 0,
                            bottom);
                }
                maxy = -ya + projectYoff;
            }

            // finaly is the last scanline of the polygon, at the far end of the projection.
            finaly = (int) (Math.ceil(maxy) + yorgi);

            /*
             * Finish computing the heights of the individual edges.
             */
            if (dx < 0) {
                // Each height runs from the edge's starting scanline to where the next edge on
                // that side takes over or the polygon ends.
                left.height = bottomy - lefty;
                right.height = finaly - righty;
                top.height = righty - topy;
            } else {
                right.height = bottomy - righty;
                left.height = finaly - lefty;
                top.height = lefty - topy;
            }

            bottom.height = finaly - bottomy;

            // The total height works out to finaly - topy, since bottom.height is finaly -
            // bottomy.
            FillPolygonHelper.miFillPolyHelper(pDraw, pGC, pixel, spanData, topy,
                    (bottom.height + bottomy) - topy,
                    lefts, rights, 2, 2);

        }


    }

}
