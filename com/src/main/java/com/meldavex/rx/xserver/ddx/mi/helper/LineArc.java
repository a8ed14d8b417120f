/*
 * Draws a filled disc the width of the GC's line, as horizontal spans, to form a round cap or
 * round join. When the cap and join styles disagree, miLineArc first turns one or two line faces
 * into clip edges held by PolyEdgeInfo, and the disc is then always scanned with real-valued
 * stepping. Otherwise it uses integer stepping around a face point. The spans are either filled at
 * once, with the foreground switched to the requested pixel, or appended to a SpanData. The fields
 * ybase, xcl and xcr are shared: miLineArcD sets them for each row before each PolyEdgeInfo
 * narrows xcl or xcr in clipStepEdge.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import com.meldavex.rx.xserver.ddx.mi.spans.Span;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanData;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.JoinStyle;
import com.meldavex.rx.xserver.dix.gc.LineStyle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LineArc {
  private final Drawable pDraw;
  private final GC pGC;
  /**
   * ybase is the row being scanned in miLineArcD, and xcl and xcr are that row's inclusive left
   * and right pixel bounds, which the clip edges may narrow.
   */
  private int ybase;
  private int xcr, xcl;

  public LineArc(Drawable pDraw, GC pGC) {
    this.pDraw = pDraw;
    this.pGC = pGC;
  }

  @SuppressWarnings({"FieldCanBeLocal", "PointlessArithmeticExpression"})
  private final class PolyEdgeInfo {
    @NotNull
    private final PolyEdge edge = new PolyEdge();
    private int edgey;
    private boolean edgeleft;

    private PolyEdgeInfo() {
      edgey = 65536;
      edgeleft = false;
      edge.x = 0;
      edge.dy = -1;
    }

    // Builds the edge along a cap face, using the perpendicular (-face.dy, face.dx). It is
    // normalised so that dy > 0, or dy == 0 with dx <= 0, and each flip negates ya and swaps the
    // side. For example, face (dx 0, dy 5) gives (-5, 0), which takes the horizontal branch with
    // no flip. With isInt the edge constant kk is taken as 0.
    void miRoundCapClip(@NotNull LineFace face, boolean isInt) {
      int y;
      int dx = -face.dy;
      int dy = face.dx;
      double ya = face.ya;
      double kk = isInt ? 0 : face.kk;
      boolean left = true;
      if ((dy < 0) || ((dy == 0) && (dx > 0))) {
        dx = -dx;
        dy = -dy;
        ya = -ya;
        left = !left;
      }
      // A zero-length face is given dy 1 so that it is built as a sloped edge rather than a
      // horizontal one.
      if ((dx == 0) && (dy == 0)) dy = 1;
      if (dy == 0) {
        y = (int) Math.ceil(face.ya) + face.y;
        edge.x = -32767;       //  shorthand for always to the right
        edge.stepx = 0;
        edge.signdx = 0;
        edge.e = -1;
        edge.dy = 0;
        edge.dx = 0;
        edge.height = 0;
      } else {
        // Fills edge with a start x, whole step stepx, remainder dx, sign signdx and error e, and
        // returns the first row. Passing 1 when not left shifts x one pixel right.
        y = PolyBuildEdge.miPolyBuildEdge(ya, kk, dx, dy, face.x, face.y, left ? 0 : 1, edge);
        edge.height = 32767; // not used but set
      }
      // With no flip the edge lowers xcr in clipStepEdge, and a flipped direction makes it raise
      // xcl.
      edgeleft = !left;
      edgey = y;
    }

    // Same as miRoundCapClip, except that ya is clamped to at most 0, kk is always 0, and ya is
    // not negated on a flip.
    void miRoundJoinFace(@NotNull LineFace face) {
      int y;
      int dx = -face.dy;
      int dy = face.dx;
      double ya = face.ya;
      if (ya > 0) ya = 0;
      boolean left = true;
      if ((dy < 0) || ((dy == 0) && (dx > 0))) {
        dx = -dx;
        dy = -dy;
        left = !left;
      }
      if ((dx == 0) && (dy == 0)) dy = 1;
      if (dy == 0) {
        y = (int) Math.ceil(face.ya) + face.y;
        edge.x = -32767;       //  shorthand for always to the right
        edge.stepx = 0;
        edge.signdx = 0;
        edge.e = -1;
        edge.dy = 0;
        edge.dx = 0;
        edge.height = 0;
      } else {
        y = PolyBuildEdge.miPolyBuildEdge(ya, 0, dx, dy, face.x, face.y, left ? 0 : 1, edge);
        edge.height = 32767; // not used but set
      }
      edgeleft = !left;
      edgey = y;
    }

    // Acts only when the scan row equals edgey. It then narrows the bound to edge.x and advances
    // the edge one row: x moves by stepx, the error grows by dx, and once it is positive, x takes
    // one more signdx step and the error drops by dy. The edge stays in step only if it is called
    // once for every row.
    private void clipStepEdge() {
      if (ybase == edgey) {
        if (edgeleft) {
          if (edge.x > xcl) xcl = edge.x;
        } else {
          if (edge.x < xcr) xcr = edge.x;
        }
        edgey++;
        edge.x += edge.stepx;
        edge.e += edge.dx;
        if (edge.e > 0) {
          edge.x += edge.signdx;
          edge.e -= edge.dy;
        }
      }
    }
  }

  /**
   * With isInt, at least one face must be non-null, because the centre is read from a face. xorg
   * and yorg matter only on the real-valued path. A null spanData means the spans are drawn
   * immediately.
   */
  public void miLineArc(int pixel, @Nullable SpanData spanData, @Nullable LineFace leftFace, @Nullable LineFace rightFace, double xorg, double yorg, boolean isInt) {
    int xorgi = 0;
    int yorgi = 0;
    int oldPixel = 0;
    PolyEdgeInfo info1 = new PolyEdgeInfo();
    PolyEdgeInfo info2 = new PolyEdgeInfo();

    if (isInt) {
      xorgi = leftFace != null ? leftFace.x : rightFace.x;
      yorgi = leftFace != null ? leftFace.y : rightFace.y;
    }
    LineStyle lineStyle = pGC.getLineStyle();
    CapStyle capStyle = pGC.getCapStyle();
    JoinStyle joinStyle = pGC.getJoinStyle();

    // clip the arc against the line faces when cap and join styles disagree
    if ((lineStyle != LineStyle.Solid || pGC.getLineWidth() > 2) &&
            ((capStyle == CapStyle.Round && joinStyle != JoinStyle.Round) ||
                    (capStyle == CapStyle.Butt && joinStyle == JoinStyle.Round))) {
      if (isInt) {
        xorg = xorgi;
        yorg = yorgi;
      }
      // Two faces make a join clip on both infos. A single left face clips through info1 and a
      // single right face through info2.
      if (leftFace != null && rightFace != null) {
        miRoundJoinClip(leftFace, rightFace, info1, info2);
      } else if (leftFace != null) {
        info1.miRoundCapClip(leftFace, isInt);
      } else if (rightFace != null) {
        info2.miRoundCapClip(rightFace, isInt);
      }
      // From here the clipped disc is always drawn by miLineArcD.
      isInt = false;
    }
    // miLineArcI writes with set at indexes 0 to width-1, filling from both ends.
    Spans spanRec = new Spans(pGC.getLineWidth());
    // The foreground is changed only when drawing directly, and it is restored and the GC
    // revalidated after fillSpans.
    if (spanData == null) {
      oldPixel = pGC.getFgPixel();
      if (pixel != oldPixel) {
        pGC.changeForeground(pixel);
        pGC.validateGC(pDraw);
      }
    }
    if (isInt) {
      miLineArcI(xorgi, yorgi, spanRec);
    } else {
      miLineArcD(xorg, yorg, spanRec, info1, info2);
    }
    if (spanData == null) {
      pGC.fillSpans(pDraw, spanRec, true);
      if (pixel != oldPixel) {
        pGC.changeForeground(oldPixel);
        pGC.validateGC(pDraw);
      }
    } else {
      spanData.appendSpanGroup(pGC, pixel, spanRec);
    }
  }

  /**
   * negates the offset of one face, depending on the turn direction, and builds the clip edges of both faces
   *
   * @param pLeft left-side line face
   * @param pRight right-side line face.
   * @param info1 the left poly info
   * @param info2 the right poly info
   */
  private static void miRoundJoinClip(@NotNull LineFace pLeft, @NotNull LineFace pRight, PolyEdgeInfo info1, PolyEdgeInfo info2) {
    // The cross product of the two face directions decides which face's offset is negated. For
    // example, left (1,0) and right (0,1) give -1, so the right face is flipped. This changes the
    // caller's LineFace objects.
    if ((-pLeft.dx * (double) pRight.dy + pRight.dx * (double) pLeft.dy) >= 0) {
      pLeft.xa = -pLeft.xa;
      pLeft.ya = -pLeft.ya;
    } else {
      pRight.xa = -pRight.xa;
      pRight.ya = -pRight.ya;
    }
    info1.miRoundJoinFace(pLeft);
    info2.miRoundJoinFace(pRight);
  }

  /**
   * Integer midpoint circle, one row per span. Width 2 gives a 1-pixel span at yorg-1 and a
   * 2-pixel span from xorg-1 on row yorg.
   */
  private void miLineArcI(int xorg, int yorg, Spans spans) {
    if (pGC.isMiTranslate()) {
      xorg += pDraw.getX();
      yorg += pDraw.getY();
    }
    int slw = pGC.getLineWidth();
    if (slw == 1) {
      spans.append(new Span(xorg, yorg, 1));
      return;
    }

    // tpts fills the top rows from index 0 upward, and bpts fills their mirrored bottom rows from
    // index width-1 downward.
    int tpts = 0;
    int bpts = slw;
    int y = (slw >> 1) + 1;
    // integer circle stepping; top spans fill from the front, bottom spans from the back
    int e;
    if ((slw & 1) != 0) {
      e = -((y << 2) + 3);
    } else {
      e = -(y << 3);
    }

    int ex = -4;
    int x = 0;
    while (y > 0) {
      // Each row adds 8y-4 to the error, and x grows while the error is non-negative. e == ex
      // means the last x step started from an error of exactly 0, and such a row loses one pixel.
      e += (y << 3) - 4;
      while (e >= 0) {
        ex = -((++x << 3) + 4);
        e += ex;
      }
      --y;
      slw = (x << 1) + 1;
      if ((e == ex) && (slw > 1)) slw--;
      spans.set(tpts++, new Span(xorg - x, yorg - y, slw));
      // The centre row (y == 0) is written once. A single-pixel row that hit an exact boundary
      // gets no bottom mirror.
      if ((y != 0) && ((slw > 1) || (e != ex))) {
        spans.set(--bpts, new Span(xorg - x, yorg + y, slw));
      }
    }
  }

  private void miLineArcD(double xorg, double yorg, Spans spans, PolyEdgeInfo info1, PolyEdgeInfo info2) {
    // xbase is the floor, so x0 lies in [0,1). ybase is the ceiling, so y0 lies in (-1,0].
    int xbase = (int) Math.floor(xorg);
    double x0 = xorg - xbase;
    ybase = (int) Math.ceil(yorg);
    double y0 = yorg - ybase;
    if (pGC.isMiTranslate()) {
      xbase += pDraw.getX();
      ybase += pDraw.getY();
      // The clip edges are translated with the rows so that edge.x and edgey stay in the same
      // coordinates as xcl and ybase.
      info1.edge.x += pDraw.getX();
      info2.edge.x += pDraw.getX();
      info1.edgey += pDraw.getY();
      info2.edgey += pDraw.getY();
    }

    double xlk, xrk;
    xlk = x0 + x0 + 1;
    xrk = x0 + x0 - 1;
    double yk = y0 + y0 - 1;
    double radius = pGC.getLineWidth() / 2.0;

    int y = (int) Math.floor(radius - y0 + 1);
    ybase -= y;
    int ymin = ybase;
    int ymax = 0x10000;
    boolean d1xIncreasing = false;
    int y1min = info1.edgey;
    // A horizontal edge bounding the left side raises ymin. Otherwise it caps ymax. Either way its
    // edgey becomes 65536 so it never steps. A sloped edge counts as x-increasing when (signdx <
    // 0) equals edgeleft.
    if (info1.edge.dy >= 0) {             // edge was set
      if (info1.edge.dy == 0) {   // 1st edge was horizontal
        if (info1.edgeleft) d1xIncreasing = true;
        else ymax = info1.edgey;
        info1.edgey = 65536;
      } else d1xIncreasing = (info1.edge.signdx < 0) == info1.edgeleft;
    }
    boolean d2xIncreasing = false;
    int y2min = info2.edgey;
    if (info2.edge.dy >= 0) {            // edge was set
      if (info2.edge.dy == 0) {   // 1st edge was horizontal
        if (info2.edgeleft) d2xIncreasing = true;
        else ymax = info2.edgey;
        info2.edgey = 65536;
      } else d2xIncreasing = (info2.edge.signdx < 0) == info2.edgeleft;
    }
    // Rows above ymin are scanned but not emitted. If both edges increase, the smaller edgey wins,
    // for example 10 and 7 give 7.
    if (d1xIncreasing) {
      ymin = y1min;
      if (d2xIncreasing) {
        if (y1min > y2min) ymin = y2min;
      }
    } else if (d2xIncreasing) {
      ymin = y2min;
    }

    double el;                  // initial error
    // The error starts as radius² - (y+y0)² - x0², with the right error offset by xrk. A centre x0
    // below .5 starts the left bound at 0.
    el = (radius * radius) - (y + y0) * (y + y0) - x0 * x0;
    double er = el + xrk;
    int xl = 1;
    int xr = 0;
    if (x0 < .5) {
      xl = 0;
      el -= xlk;
    }
    int boty = y0 < -.5 ? 1 : 0;
    // draw the bottom of the arc
    if (ybase + y - boty > ymax) boty = ymax - ybase - y;
    while (y > boty) {
      double kk = (y << 1) + yk;
      er += kk;
      // er > 0 widens the right bound and el >= 0 widens the left bound, each step adjusting its
      // error by the next odd increment.
      while (er > 0) {
        ++xr;
        er += xrk - (xr << 1);
      }
      el += kk;
      while (el >= 0) {
        --xl;
        el += (xl << 1) - xlk;
      }
      --y;
      ++ybase;
      if (ybase < ymin) continue;
      // The unclipped bounds are set first so the edges can narrow them. A span is appended only
      // if xcr >= xcl is left.
      xcl = xl + xbase;
      xcr = xr + xbase;
      info1.clipStepEdge();
      info2.clipStepEdge();
      if (xcr >= xcl) spans.append(new Span(xcl, ybase, xcr - xcl + 1));
    }
    // Reflects both errors for the second half, where the bounds shrink again. The guards xr >= 0
    // and xl <= 0 keep them from crossing the centre column.
    er = xrk - (xr << 1) - er;
    el = (xl << 1) - xlk - el;

    // mirror the drawing about the minor axis
    boty = (int) Math.floor(-y0 - radius + 1);
    if (ybase + y - boty > ymax) boty = ymax - ybase - y;

    while (y > boty) {
      double kk = (y << 1) + yk;
      er -= kk;
      while ((er >= 0) && (xr >= 0)) {
        --xr;
        er += xrk - (xr << 1);
      }
      el -= kk;
      while ((el > 0) && (xl <= 0)) {
        ++xl;
        el += (xl << 1) - xlk;
      }
      --y;
      ++ybase;
      if (ybase < ymin) continue;
      xcl = xl + xbase;
      xcr = xr + xbase;
      info1.clipStepEdge();
      info2.clipStepEdge();
      if (xcr >= xcl) spans.append(new Span(xcl, ybase, xcr - xcl + 1));
    }
  }
}
