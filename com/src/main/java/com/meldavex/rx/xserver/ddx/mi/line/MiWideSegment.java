/*
 * Fills one wide line segment using the GC's line width, and stores the geometry of both end faces
 * in leftFace and rightFace so the caller can read them after the call. The endpoints are first
 * put in top-to-bottom order. A horizontal or vertical segment becomes a single filled rectangle.
 * A sloped segment is described by four edges, two per side, built with miPolyBuildEdge and filled
 * with miFillPolyHelper.
 */
package com.meldavex.rx.xserver.ddx.mi.line;

import com.meldavex.rx.xserver.ddx.mi.helper.FillPolygonHelper;
import com.meldavex.rx.xserver.ddx.mi.helper.LineFace;
import com.meldavex.rx.xserver.ddx.mi.helper.PolyBuildEdge;
import com.meldavex.rx.xserver.ddx.mi.helper.PolyEdge;
import com.meldavex.rx.xserver.ddx.mi.helper.PolyFillRectangleHelper;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanData;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

import org.jetbrains.annotations.NotNull;

public class MiWideSegment
{
    private MiWideSegment() {}

    public static void wideSegment(@NotNull final Drawable pDraw, @NotNull final GC pGC,
                                   final int pixel,
                                   final SpanData spanData,
                                   int x1, int y1, int x2, int y2,
                                   boolean projectLeft, boolean projectRight,
                                   LineFace leftFace, LineFace rightFace)
    {
        // Each side gets two edges: one runs along the segment and one is an end cap. Which slot
        // holds which edge depends on the sign of dx, chosen below.
        PolyEdge[] lefts = new PolyEdge[2];
        PolyEdge[] rights = new PolyEdge[2];
        for (int i = 0; i < 2; i++) {
            lefts[i] = new PolyEdge();
            rights[i] = new PolyEdge();
        }

        // A line width of 0 is drawn as width 1, as MiWideDashSegment does.
        int lw = Math.max(1, pGC.getLineWidth());
        int signdx;
        double xa, ya;
        int dx, dy;
        double xid, yid, k;
        PolyEdge left, right, top, bottom;
        int righty, lefty, topy, bottomy;
        int x1_p, y1_p, x2_p, y2_p;

        // The endpoints are reordered so the segment runs downward, or rightward when it is
        // horizontal. The projection flags and faces are swapped along with them, so each one
        // stays tied to its own endpoint.
        if ((y2 < y1) || ((y2 == y1) && (x2 < x1))) {
            {
                final int _t = x1;
                x1 = x2;
                x2 = _t;
            }
            {
                final int _t = y1;
                y1 = y2;
                y2 = _t;
            }
            {
                final boolean _t = projectLeft;
                projectLeft = projectRight;
                projectRight = _t;
            }

            final LineFace _t = leftFace;
            leftFace = rightFace;
            rightFace = _t;
        }
        x1_p = x1;
        y1_p = y1;
        x2_p = x2;
        y2_p = y2;

        dy = y2 - y1;
        dx = x2 - x1;
        signdx = 1;
        if (dx < 0)
            signdx = -1;
        // Each face stores its endpoint and the direction pointing from that end into the segment,
        // so rightFace gets the negated delta.
        leftFace.x = x1;
        leftFace.y = y1;
        leftFace.dx = dx;
        leftFace.dy = dy;

        rightFace.x = x2;
        rightFace.y = y2;
        rightFace.dx = -dx;
        rightFace.dy = -dy;

        if (dy == 0) {
            /* we've got a horizontal line; our job is much simpler */
            rightFace.xa = 0;
            rightFace.ya = lw / 2d;
            rightFace.kk = -(double) (lw * dx) / 2d;
            leftFace.xa = 0;
            leftFace.ya = -rightFace.ya;
            leftFace.kk = rightFace.kk;

            int x = x1;
            if (projectLeft)
                x -= (lw >> 1);

            // Example with lw=3, x1=10, y1=5, x2=20 and both ends projecting: x=9, y=4, width
            // 20-9+2=13, height 3. Odd widths split unevenly, giving lw>>1 before the line and
            // (lw+1)>>1 after it.
            int y = y1 - (lw >> 1);

            dx = x2 - x;
            if (projectRight)
                dx += ((lw + 1) >> 1);
            dy = lw;

            PolyFillRectangleHelper.miPolyFillRectangleHelper(pDraw, pGC, pixel, spanData, x, y, dx, dy);
        }
        else if (dx == 0) {
            /* we've got a vertical line; our job is also much simpler */
            leftFace.xa = lw / 2d;
            leftFace.ya = 0;
            leftFace.kk = lw * dy / 2d;
            rightFace.xa = -leftFace.xa;
            rightFace.ya = 0;
            rightFace.kk = leftFace.kk;

            int y = y1;
            if (projectLeft)
                y -= lw >> 1;

            // This mirrors the horizontal case with x and y exchanged: the column starts lw>>1
            // left of x1 and is lw wide.
            int x = x1 - (lw >> 1);
            dy = y2 - y;
            if (projectRight)
                dy += ((lw + 1) >> 1);
            dx = lw;

            PolyFillRectangleHelper.miPolyFillRectangleHelper(pDraw, pGC, pixel, spanData, x, y, dx, dy);
        } else {
            double bigELL;
            final double ell = lw / (double) 2;
            double maxy;
            double xc, yc;
            double xb, yb;

            // bigELL is the segment length. With dx=3, dy=4 and lw=2 it is 5, so ell=1, r=0.2,
            // (xa, ya)=(0.8, -0.6) is the half-width offset perpendicular to the line, and k=5.
            bigELL = Math.hypot(dx, dy);

            if (dx < 0) {
                right = rights[1];
                left = lefts[0];
                top = rights[0];
                bottom = lefts[1];
            }
            else {
                right = rights[0];
                left = lefts[1];
                top = lefts[0];
                bottom = rights[1];
            }

            final double r = ell / bigELL;
            ya = -r * dx;
            xa = r * dy;
            // (xid, yid) equals r*(dx, dy), a half-width step along the line. It pushes the cap
            // edges outward when an end projects; with no projection it is zero.
            if (projectLeft | projectRight) {
                xid = -ya;
                yid = xa;
            } else {
                xid = 0.0;
                yid = 0.0;
            }

            k = ell * bigELL;

            leftFace.xa = xa;
            leftFace.ya = ya;
            leftFace.kk = k;
            rightFace.xa = -xa;
            rightFace.ya = -ya;
            rightFace.kk = k;
            if (projectLeft) {
                // The right and left side edges share the direction (dx, dy) and differ only in
                // the sign of the perpendicular offset and of k. Each returned y serves as that
                // edge's starting scanline when the heights are computed below.
                righty = PolyBuildEdge.miPolyBuildEdge(ya - yid, k, dx, dy, x1_p, y1_p, 0, right);
            } else {
                righty = PolyBuildEdge.miPolyBuildEdge(ya, k, dx, dy, x1_p, y1_p, 0, right);
            }

            ya = -ya;
            xa = -xa;
            k = -k;
            if (projectLeft) {
                lefty = PolyBuildEdge.miPolyBuildEdge(ya - yid, k, dx, dy, x1_p, y1_p, 1, left);
            } else {
                lefty = PolyBuildEdge.miPolyBuildEdge(ya, k, dx, dy, x1_p, y1_p, 1, left);
            }

            // After the negation above, this flip leaves ya equal to -r*|dx| for either sign of
            // dx, so it is never positive. In the 3,4,2 example ya is -0.6, and maxy becomes 0.6
            // when there is no projection.
            if (signdx > 0) {
                ya = -ya;
                xa = -xa;
            }
            if (projectLeft) {
                xc = xa - xid;
                yc = ya - yid;
                topy = PolyBuildEdge.miPolyBuildEdge(yc, xc * dx + yc * dy, -dy, dx, x1_p, y1_p, dx > 0 ? 1 : 0, top);
            } else {
                topy = PolyBuildEdge.miPolyBuildEdge(ya, (double) 0, -dy, dx, x1_p, y1_p, dx > 0 ? 1 : 0, top);
            }

            if (projectRight) {
                xb = xa + xid;
                yb = ya + yid;
                bottomy = PolyBuildEdge.miPolyBuildEdge(yb, xb * dx + yb * dy, -dy, dx, x2_p, y2_p, dx < 0 ? 1 : 0, bottom);
                maxy = -ya + yid;
            } else {
                bottomy = PolyBuildEdge.miPolyBuildEdge(ya, (double) 0, -dy, dx, x2_p, y2_p, dx < 0 ? 1 : 0, bottom);
                maxy = -ya;
            }

            int finaly;
            // In the example, finaly = ceil(0.6) + y2 = y2 + 1. It closes the edges that run
            // lowest on each side.
            finaly = (int) Math.ceil(maxy) + y2_p;
            // Heights are differences between consecutive starting y's on each side. When dx>0 the
            // left side runs top cap then side edge, and the right side runs side edge then bottom
            // cap. When dx<0 the sides are exchanged.
            if (dx < 0) {
                left.height = bottomy - lefty;
                right.height = finaly - righty;
                top.height = righty - topy;

            } else {
                right.height = bottomy - righty;
                left.height = finaly - lefty;
                top.height = lefty - topy;
            }

            bottom.height = finaly - bottomy;

            // The fill spans from topy to finaly, since bottom.height + bottomy equals finaly. It
            // uses the two edges of each side in array order.
            FillPolygonHelper.miFillPolyHelper(pDraw, pGC, pixel, spanData, topy, bottom.height + bottomy - topy, lefts, rights, 2, 2);
        }
    }
}
