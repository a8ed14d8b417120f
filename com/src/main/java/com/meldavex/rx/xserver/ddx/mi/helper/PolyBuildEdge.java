package com.meldavex.rx.xserver.ddx.mi.helper;

import org.jetbrains.annotations.NotNull;

public class PolyBuildEdge {
  private PolyBuildEdge() {}

  /**
   * Sets up edge at the first integer row at or after y0 and returns that row plus yi. dy must be
   * nonzero and is normalized to positive.
   */
  public static int miPolyBuildEdge(double y0, double kk, int dx, int dy, int xi, int yi, int left, @NotNull PolyEdge edge) {
    if (dy < 0) {
      dy = -dy;
      dx = -dx;
      kk = -kk;
    }

    // We are making use of two facts in the calculations here: Namely, trunc(-x) = -trunc(x),
    // so we just truncate and negate on the negative side, and (trunc(x)+1)/y = trunc((x+y)/y)
    int y = (int) Math.ceil(y0);
    // long keeps y * dx from overflowing int.
    long xady = (long) Math.ceil(kk) + (long) y * dx;
    int x;
    if (xady <= 0) {
      x = (int) -(-xady / dy) - 1;
    } else {
      x = (int) (xady - 1) / dy;
    }
    long e = xady - x * dy;
    if (dx >= 0) {
      edge.signdx = 1;
      edge.stepx = dx / dy;
      edge.dx = dx % dy;
    } else {
      edge.signdx = -1;
      edge.stepx = -(-dx / dy);
      edge.dx = -dx % dy;
      e = dy - e + 1;
    }
    edge.dy = dy;
    edge.x = x + left + xi;
    // e is biased by -dy, so the stepper adds signdx once e turns positive.
    edge.e = (int) (e - dy);

    return y + yi;
  }
}
