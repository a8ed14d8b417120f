/*
 * Fills the join between two wide line segments at their shared point. Round joins go to LineArc.
 * A width-1 line drawn directly either returns or plots that point, unless the join is Miter.
 * Otherwise a three-edge bevel or four-edge miter polygon is built from the face offsets, relative
 * to pLeft's point, with PolyBuildPoly and filled by FillPolygonHelper. The faces passed in are
 * negated in place.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import com.meldavex.rx.xserver.ddx.mi.spans.SpanData;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.JoinStyle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineJoin {
  /**
   * A miter falls back to a bevel when 4·(mx²+my²) exceeds SQSECANT·lw², with the miter tip
   * measured from the shared point.
   */
  private static final double SQSECANT = 108.856472512142;

  private LineJoin() {
  }

  public static void miLineJoin(@NotNull Drawable pDraw, GC pGC, int pixel, @Nullable SpanData spanData, LineFace pLeft, LineFace pRight) {
    double denom = 0;
    double mx = 0, my = 0;
    // Four slots cover the miter polygon, and a bevel uses only three.
    PolyVertex[] vertices = new PolyVertex[4];
    PolySlope[] slopes = new PolySlope[4];
    PolyEdge[] left = new PolyEdge[4];
    PolyEdge[] right = new PolyEdge[4];

    JoinStyle joinStyle = pGC.getJoinStyle();
    int lw = pGC.getLineWidth();

    for (int i = 0; i < 4; i++) {
      vertices[i] = new PolyVertex();
      slopes[i] = new PolySlope();
      left[i] = new PolyEdge();
      right[i] = new PolyEdge();
    }

    if ((lw == 1) && (spanData == null)) {
      // one-pixel lines: the join is at most the single shared point
      if ((pLeft.dx > 0) || ((pLeft.dx == 0) && (pLeft.dy > 0))) return;
      if ((pRight.dx > 0) || ((pRight.dx == 0) && (pRight.dy > 0))) return;

      if (joinStyle != JoinStyle.Round) {
        denom = -pLeft.dx * (double) pRight.dy + pRight.dx * (double) pLeft.dy;
        // Parallel faces (cross product 0) give no join for Miter or Bevel.
        if (denom == 0) return;
      }
      // Miter does not return here; it falls through and builds the polygon even at width 1.
      if (joinStyle != JoinStyle.Miter) {
        LineOnePoint.miLineOnePoint(pDraw, pGC, pixel, pLeft.x, pLeft.y);
        return;
      }
    } else {
      if (joinStyle == JoinStyle.Round) {
        LineArc lineArc = new LineArc(pDraw, pGC);
        lineArc.miLineArc(pixel, spanData, pLeft, pRight, 0, 0, true);
        return;
      }
      denom = -pLeft.dx * (double) pRight.dy + pRight.dx * (double) pLeft.dy;
      if (denom == 0) return;
    }
    boolean swapslopes = false;
    // The sign of the cross product decides which face is flipped, direction included. swapslopes
    // records that the right face was the one flipped, so that the miter edge slopes are negated
    // back.
    if (denom > 0) {
      pLeft.xa = -pLeft.xa;
      pLeft.ya = -pLeft.ya;
      pLeft.dx = -pLeft.dx;
      pLeft.dy = -pLeft.dy;
    } else {
      swapslopes = true;
      pRight.xa = -pRight.xa;
      pRight.ya = -pRight.ya;
      pRight.dx = -pRight.dx;
      pRight.dy = -pRight.dy;
    }

    // Vertices are offsets from pLeft's point, which is passed to miPolyBuildPoly, and vertex 1 is
    // the shared point itself.
    vertices[0].x = pRight.xa;
    vertices[0].y = pRight.ya;
    slopes[0].dx = -pRight.dy;
    slopes[0].dy = pRight.dx;
    slopes[0].kk = 0;

    vertices[1].x = 0.0;
    vertices[1].y = 0.0;
    slopes[1].dx = pLeft.dy;
    slopes[1].dy = -pLeft.dx;
    slopes[1].kk = 0;

    vertices[2].x = pLeft.xa;
    vertices[2].y = pLeft.ya;

    if (joinStyle == JoinStyle.Miter) {

      /*
       * don't miter arcs with less than 11 degrees between them
       */
      double vLeft = pLeft.dy * (pRight.xa * pRight.dy - pRight.ya * pRight.dx);
      double vRight = pRight.dy * (pLeft.xa * pLeft.dy - pLeft.ya * pLeft.dx);
      // mx and my are where the two face edges meet, which is the miter tip. At least one dy is
      // non-zero here, because both being 0 would make denom 0, which has already returned.
      my = (vLeft - vRight) / denom;
      if (pLeft.dy != 0) {
        mx = pLeft.xa + ((my - pLeft.ya) * pLeft.dx) / pLeft.dy;
      } else {
        mx = pRight.xa + ((my - pRight.ya) * pRight.dx) / pRight.dy;
      }
      if (((mx * mx + my * my) * 4) > (SQSECANT * lw * lw)) joinStyle = JoinStyle.Bevel;
    }

    int edgecount;
    if (joinStyle == JoinStyle.Miter) {
      slopes[2].dx = pLeft.dx;
      slopes[2].dy = pLeft.dy;
      slopes[2].kk = pLeft.kk;
      if (swapslopes) {
        slopes[2].dx = -slopes[2].dx;
        slopes[2].dy = -slopes[2].dy;
        slopes[2].kk = -slopes[2].kk;
      }
      vertices[3].x = mx;
      vertices[3].y = my;
      slopes[3].dx = pRight.dx;
      slopes[3].dy = pRight.dy;
      slopes[3].kk = pRight.kk;
      if (swapslopes) {
        slopes[3].dx = -slopes[3].dx;
        slopes[3].dy = -slopes[3].dy;
        slopes[3].kk = -slopes[3].kk;
      }
      edgecount = 4;
    } else {
      // bevel: close the join with an edge between the two face ends

      double dx = pRight.xa - pLeft.xa;
      double adx = dx >= 0 ? dx : -dx;
      double dy = pRight.ya - pLeft.ya;
      double ady = dy >= 0 ? dy : -dy;
      double scale = adx > ady ? adx : ady;

      // The bevel edge direction is scaled so that its larger component is 65536. For example, dx
      // 3 and dy -1 give (65536, -21845). kk is taken through the midpoint of the two face ends.
      slopes[2].dx = (int) ((dx * 65536.0) / scale);
      slopes[2].dy = (int) ((dy * 65536.0) / scale);

      double vy = (pLeft.xa + pRight.xa) * slopes[2].dy;
      double vx = (pLeft.ya + pRight.ya) * slopes[2].dx;

      slopes[2].kk = (vy - vx) / 2.0;

      edgecount = 3;
    }

    PolyBuildPoly pbp = new PolyBuildPoly();

    // Returns the polygon's first row, and the build fills left, right, height, nleft and nright
    // for the fill.
    int y = pbp.miPolyBuildPoly(vertices, slopes, edgecount, pLeft.x, pLeft.y, left, right);
    FillPolygonHelper.miFillPolyHelper(pDraw, pGC, pixel, spanData, y, pbp.height, left, right, pbp.nleft, pbp.nright);
  }
}
