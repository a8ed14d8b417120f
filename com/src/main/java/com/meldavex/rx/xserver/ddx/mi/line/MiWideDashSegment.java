/*
 * Draws one wide, dashed line segment from (x1,y1) to (x2,y2) by walking the dash pattern in
 * DashInfo along its length. Each dash that is drawn becomes one four-vertex polygon:
 * PolyBuildPoly turns it into left and right edge lists, and FillPolygonHelper fills them with the
 * foreground or background pixel. LineArc adds round caps between dashes. The vertex and slope
 * arrays are reused from dash to dash: after each dash, its right edge becomes the next dash's
 * left edge. On return, DashInfo has been advanced past the segment, and leftFace and rightFace
 * describe both ends so the caller can draw joins and caps.
 */
package com.meldavex.rx.xserver.ddx.mi.line;

import com.meldavex.rx.xserver.ddx.mi.helper.DashInfo;
import com.meldavex.rx.xserver.ddx.mi.helper.FillPolygonHelper;
import com.meldavex.rx.xserver.ddx.mi.helper.LineArc;
import com.meldavex.rx.xserver.ddx.mi.helper.LineFace;
import com.meldavex.rx.xserver.ddx.mi.helper.PolyBuildPoly;
import com.meldavex.rx.xserver.ddx.mi.helper.PolyEdge;
import com.meldavex.rx.xserver.ddx.mi.helper.PolySlope;
import com.meldavex.rx.xserver.ddx.mi.helper.PolyVertex;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanData;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.LineStyle;

import org.jetbrains.annotations.NotNull;

/*
Draw a dashed wide line segment.  Rendered as a single polygon
per dash.
*/
public class MiWideDashSegment {
    private MiWideDashSegment() { }

    private static final int V_TOP = 0;
    private static final int V_RIGHT = 1;
    private static final int V_BOTTOM = 2;
    private static final int V_LEFT = 3;

    /**
     * Vertex coordinates are kept relative to (x1,y1) while looping and relative to (x2,y2) for
     * the final piece. dashInfo is both read and updated, so consecutive segments continue one
     * dash pattern. projectLeft and projectRight extend the segment's own ends by half the line
     * width; leftFace and rightFace are outputs.
     */
    public static void wideDashSegment(@NotNull Drawable pDrawable, @NotNull GC pGC, SpanData spanData, DashInfo dashInfo,
                                       int x1, int y1, int x2, int y2, boolean projectLeft,
                                       boolean projectRight, LineFace leftFace, LineFace rightFace) {
        PolyVertex[] vertices = new PolyVertex[] { new PolyVertex(), new PolyVertex(), new PolyVertex(), new PolyVertex() };
        PolyVertex saveRight = new PolyVertex();
        PolyVertex saveBottom = new PolyVertex();
        PolySlope[] slopes = new PolySlope[] { new PolySlope(), new PolySlope(), new PolySlope(), new PolySlope() };
        PolyEdge[] left = new PolyEdge[] { new PolyEdge(), new PolyEdge() };
        PolyEdge[] right = new PolyEdge[] { new PolyEdge(), new PolyEdge() };

        LineFace lcapFace = new LineFace();
        LineFace rcapFace = new LineFace();

        double saveK = 0.0;
        boolean first = true;

        double lRemain;
        double lcenterx;
        double lcentery;
        double rcenterx = 0;
        double rcentery = 0;

        PolyBuildPoly pbp = new PolyBuildPoly();
        LineArc lineArc = new LineArc(pDrawable, pGC);

        // A line width of zero is drawn as width 1, so the half-width ell is at least 0.5.
        int lineWidth = Math.max(1, pGC.getLineWidth());

        lcenterx = x1;
        lcentery = y1;
        int dx = x2 - x1;
        int dy = y2 - y1;

        int bgPixel;
        // For OpaqueStippled and Tiled fills, the odd dashes of a DoubleDash line use the
        // foreground pixel too; other fill styles use the GC background pixel.
        if (pGC.getFillStyle() == FillStyle.OpaqueStippled || pGC.getFillStyle() == FillStyle.Tiled) {
            bgPixel = pGC.getFgPixel();
        } else {
            bgPixel = pGC.getBgPixel();
        }

        double rdx;
        double rdy;
        double r;
        double ell = lineWidth / 2.0;
        double kay;

        /* length of the segment */
        double top;

        // rdx and rdy form the half-width vector along the segment's direction. For dx=10, dy=0
        // and width 4: top=10, ell=2, rdx=2, rdy=0. Axis-aligned cases skip hypot so the values
        // stay exact.
        if (dx == 0) {
            top = dy;
            rdx = 0;
            rdy = ell;
            if (dy < 0) {
                top = -dy;
                rdy = -ell;
            }
        } else if (dy == 0) {
            top = dx;
            rdx = ell;
            rdy = 0;
            if (dx < 0) {
                top = -dx;
                rdx = -ell;
            }
        } else {
            top = Math.hypot(dx, dy);
            r = ell / top;
            rdx = r * dx;
            rdy = r * dy;
        }
        lRemain = top;
        // kay is ell times the segment length. It serves as the edge constant of the top and
        // bottom sides; in the example above it is 2*10=20.
        kay = ell * top;

        // Each slope holds an edge direction plus a constant kk that fixes where that edge line
        // lies. For the side edges, kk equals x*dx+y*dy of a vertex on the edge, as computed
        // below.
        slopes[V_TOP].dx     = dx;
        slopes[V_TOP].dy     = dy;
        slopes[V_TOP].kk     = kay;

        slopes[V_RIGHT].dx   = -dy;
        slopes[V_RIGHT].dy   = dx;
        slopes[V_RIGHT].kk   = 0;

        slopes[V_BOTTOM].dx  = -dx;
        slopes[V_BOTTOM].dy  = -dy;
        slopes[V_BOTTOM].kk  = kay;

        slopes[V_LEFT].dx    = +dy;
        slopes[V_LEFT].dy    = -dx;
        slopes[V_LEFT].kk    = 0;

        /* initialize the top & bottom of the endpoints */
        vertices[0].x = rdy;
        // Vertices 0 and 1 start at (rdy,-rdx) and vertices 2 and 3 at (-rdy,rdx), which gives a
        // zero-length quad across the start point. In the horizontal example these are (0,-2) and
        // (0,2).
        vertices[1].x = vertices[0].x;
        vertices[0].y = -rdx;
        vertices[1].y = vertices[0].y;
        vertices[3].x = -rdy;
        vertices[2].x = vertices[3].x;
        vertices[3].y = rdx;
        vertices[2].y = vertices[3].y;

        // A projecting start pushes the left edge back by half the width. kk is recomputed from
        // the moved vertex 3.
        if (projectLeft) {
            vertices[0].x -= rdx;
            vertices[0].y -= rdy;
            vertices[3].x -= rdx;
            vertices[3].y -= rdy;
            slopes[V_LEFT].kk = rdx * dx + rdy * dy;
        }

        // Round caps reuse these two faces. lcapFace points along the segment and rcapFace points
        // against it; only xa, ya and kk change per dash.
        if (pGC.getCapStyle() == CapStyle.Round) {
            lcapFace.dx = dx;
            lcapFace.dy = dy;
            lcapFace.x = x1;
            lcapFace.y = y1;
            rcapFace.dx = -dx;
            rcapFace.dy = -dy;
            rcapFace.x = x1;
            rcapFace.y = y1;
        }

        // The comparison is strict. A dash that ends exactly at x2,y2, or one still running past
        // it, is drawn by the tail block after the loop rather than here.
        while (lRemain > dashInfo.getDashRemain()) {
            double dashDx;
            double dashDy;

            // This is the dash length scaled onto the segment. With dashRemain 4 on the 10-long
            // horizontal example, dashDx=4 and dashDy=0, so the right edge moves to x=4.
            dashDx = (dx * dashInfo.getDashRemain()) / top;
            dashDy = (dy * dashInfo.getDashRemain()) / top;
            rcenterx = lcenterx + dashDx;
            rcentery = lcentery + dashDy;

            vertices[1].x += dashDx;
            vertices[1].y += dashDy;
            vertices[2].x += dashDx;
            vertices[2].y += dashDy;
            slopes[V_RIGHT].kk = vertices[1].x * dx + vertices[1].y * dy;

            /* draw the segment */
            if ((pGC.getLineStyle() == LineStyle.DoubleDash) || ((dashInfo.getDashIndex() & 1) == 0)) {
                // With OnOff projecting caps, each dash is stretched by half the width at both
                // ends. The unstretched right and bottom vertices and the right kk are saved so
                // the next dash still starts at the true boundary.
                if ((pGC.getLineStyle() == LineStyle.OnOffDash) && (pGC.getCapStyle() == CapStyle.Projecting)) {
                    saveRight.copy(vertices[V_RIGHT]);
                    saveBottom.copy(vertices[V_BOTTOM]);
                    saveK = slopes[V_RIGHT].kk;

                    // The first dash's start is left alone because projectLeft has already handled
                    // the segment's own start.
                    if (!first) {
                        vertices[0].x -= rdx;
                        vertices[0].y -= rdy;
                        vertices[3].x -= rdx;
                        vertices[3].y -= rdy;

                        slopes[V_LEFT].kk = vertices[3].x * slopes[V_LEFT].dy - vertices[3].y * slopes[V_LEFT].dx;
                    }

                    vertices[1].x += rdx;
                    vertices[1].y += rdy;
                    vertices[2].x += rdx;
                    vertices[2].y += rdy;

                    slopes[V_RIGHT].kk = vertices[1].x * slopes[V_RIGHT].dy - vertices[1].y * slopes[V_RIGHT].dx;
                }
                // The polygon is built with (x1,y1) as its origin. An odd dash index can only
                // reach this point under DoubleDash, so bgPixel is used only there.
                int y = pbp.miPolyBuildPoly(vertices, slopes, 4, x1, y1, left, right);
                int pixel = ((dashInfo.getDashIndex() & 1) != 0) ? bgPixel : pGC.getFgPixel();
                FillPolygonHelper.miFillPolyHelper(pDrawable, pGC, pixel, spanData, y, pbp.height,
                        left, right, pbp.nleft, pbp.nright);

                if (pGC.getLineStyle() == LineStyle.OnOffDash) {
                    switch (pGC.getCapStyle()) {
                        case  Round:
                            // On the first dash the start cap is skipped because the caller caps
                            // the segment's start. Every drawn dash gets an end cap at its right
                            // center. The sign choice on dx orients the face vector and kk for
                            // LineArc.
                            if (!first) {
                                if (dx < 0) {
                                    lcapFace.xa = -vertices[V_LEFT].x;
                                    lcapFace.ya = -vertices[V_LEFT].y;
                                    lcapFace.kk = slopes[V_LEFT].kk;
                                } else {
                                    lcapFace.xa = vertices[V_TOP].x;
                                    lcapFace.ya = vertices[V_TOP].y;
                                    lcapFace.kk = -slopes[V_LEFT].kk;
                                }
                                lineArc.miLineArc(pixel, spanData, lcapFace, null, lcenterx, lcentery, false);
                            }

                            if (dx < 0) {
                                rcapFace.xa = vertices[V_BOTTOM].x;
                                rcapFace.ya = vertices[V_BOTTOM].y;
                                rcapFace.kk = slopes[V_RIGHT].kk;
                            } else {
                                rcapFace.xa = -vertices[V_RIGHT].x;
                                rcapFace.ya = -vertices[V_RIGHT].y;
                                rcapFace.kk = -slopes[V_RIGHT].kk;
                            }
                            lineArc.miLineArc(pixel, spanData, null, rcapFace, rcenterx, rcentery, false);
                            break;
                        // The stretched vertices are replaced with the saved ones. Otherwise the
                        // next dash would start half a width too far along the line.
                        case  Projecting:
                            vertices[V_BOTTOM].copy(saveBottom);
                            vertices[V_RIGHT].copy(saveRight);
                            slopes[V_RIGHT].kk = saveK;
                            break;
                    }
                }
            }

            lRemain -= dashInfo.getDashRemain();
            dashInfo.bumpIndex();

            /* the next dash starts where this one ended */
            lcenterx = rcenterx;
            lcentery = rcentery;

            // The finished dash's right edge becomes the next dash's left edge. The left kk is the
            // negated right kk because the left slope's direction is opposite.
            vertices[V_TOP].copy(vertices[V_RIGHT]);
            vertices[V_LEFT].copy(vertices[V_BOTTOM]);
            slopes[V_LEFT].kk = -slopes[V_RIGHT].kk;

            first = false;
        }

        /* draw the remaining part of the current dash, if it is drawn at all */
        if ((pGC.getLineStyle() == LineStyle.DoubleDash) || ((dashInfo.getDashIndex() & 1) == 0)) {
            // Subtracting (dx,dy) rebases the existing vertices from (x1,y1) onto (x2,y2), which
            // is the origin of this last polygon. The right vertices are then reset to the
            // zero-offset end of the segment.
            vertices[0].x -= dx;
            vertices[0].y -= dy;
            vertices[3].x -= dx;
            vertices[3].y -= dy;

            vertices[V_RIGHT].x = rdy;
            vertices[V_RIGHT].y = -rdx;
            vertices[V_BOTTOM].x = -rdy;
            vertices[V_BOTTOM].y = rdx;

            if (projectRight) {
                vertices[V_RIGHT].x += rdx;
                vertices[V_RIGHT].y += rdy;
                vertices[V_BOTTOM].x += rdx;
                vertices[V_BOTTOM].y += rdy;
                slopes[V_RIGHT].kk = vertices[V_RIGHT].x * slopes[V_RIGHT].dy - vertices[V_RIGHT].y * slopes[V_RIGHT].dx;
            } else {
                slopes[V_RIGHT].kk = 0;
            }

            // Shifting a left vertex by (-dx,-dy) raises the left kk by dx*dx+dy*dy, which is 100
            // in the example; this keeps the left edge in place under the new origin. A non-first
            // OnOff projecting dash is instead stretched back by half the width, and its kk is
            // recomputed.
            if (first || (pGC.getLineStyle() != LineStyle.OnOffDash) || (pGC.getCapStyle() != CapStyle.Projecting)) {
                slopes[V_LEFT].kk += dx * dx + dy * dy;
            } else {
                vertices[0].x -= rdx;
                vertices[0].y -= rdy;
                vertices[3].x -= rdx;
                vertices[3].y -= rdy;
                slopes[V_LEFT].kk = vertices[3].x * slopes[V_LEFT].dy - vertices[3].y * slopes[V_LEFT].dx;
            }

            int y = pbp.miPolyBuildPoly(vertices, slopes, 4, x2, y2, left, right);
            int pixel = ((dashInfo.getDashIndex() & 1) != 0) ? bgPixel : pGC.getFgPixel();
            FillPolygonHelper.miFillPolyHelper(pDrawable, pGC, pixel, spanData, y, pbp.height,
                    left, right, pbp.nleft, pbp.nright);
            // The start cap of the final partial dash is drawn at the last dash boundary, rcenterx
            // and rcentery. Its end cap at x2,y2 is left to the caller.
            if (!first && (pGC.getLineStyle() == LineStyle.OnOffDash) && (pGC.getCapStyle() == CapStyle.Round)) {
                lcapFace.x = x2;
                lcapFace.y = y2;
                if (dx < 0) {
                    lcapFace.xa = -vertices[V_LEFT].x;
                    lcapFace.ya = -vertices[V_LEFT].y;
                    lcapFace.kk = slopes[V_LEFT].kk;
                } else {
                    lcapFace.xa = vertices[V_TOP].x;
                    lcapFace.ya = vertices[V_TOP].y;
                    lcapFace.kk = -slopes[V_LEFT].kk;
                }
                lineArc.miLineArc(pixel, spanData, lcapFace, null, rcenterx, rcentery, false);
            }
        }

        /*
         * advance the dash pattern by the leftover length
         */
        dashInfo.miStepDash((int) lRemain);

        // These faces describe the whole segment, not the last dash, and the caller uses them for
        // joins and end caps. Before this, the dash pattern was advanced by the leftover length
        // truncated to an int.
        leftFace.x = x1;
        leftFace.y = y1;
        leftFace.dx = dx;
        leftFace.dy = dy;
        leftFace.xa = rdy;
        leftFace.ya = -rdx;
        leftFace.kk = kay;
        rightFace.x = x2;
        rightFace.y = y2;
        rightFace.dx = -dx;
        rightFace.dy = -dy;
        rightFace.xa = -rdy;
        rightFace.ya = rdx;
        rightFace.kk = kay;
    }
}
