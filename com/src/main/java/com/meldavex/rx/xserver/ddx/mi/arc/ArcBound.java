package com.meldavex.rx.xserver.ddx.mi.arc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
  * Stuff to simplify computing boundaries.
  */
public class ArcBound {
  protected static class Bound {
    protected double min;
    protected double max;

    public boolean isBoundedLE(double target) {
      return min <= target && target <= max;
    }
  }

  protected static class IBound {
    protected int min;
    protected int max;

    public boolean isBoundedLE(int target) {
      return min <= target && target <= max;
    }
  }

  @NotNull
  protected final Bound ellipse = new Bound();
  @NotNull
  protected final Bound inner = new Bound();
  @NotNull
  protected final Bound outer = new Bound();
  @NotNull
  protected final Bound right = new Bound();
  @NotNull
  protected final Bound left = new Bound();

  @NotNull
  protected final IBound innerI = new IBound();
  @NotNull
  protected final IBound outerI = new IBound();

  /**
   * Each call overwrites every bound field, the acc left and right lines, and any face passed in.
   * A null face is skipped.
   */
  public void computeBound(ArcDef def, Accelerators acc, @Nullable ArcFace rightFace, @Nullable ArcFace leftFace) {
    Bound innerX = new Bound();
    Bound outerX = new Bound();
    Bound ellipseX = new Bound();
    double t;

    /* overall ellipse box */
    ellipse.min = ArcDef.dSin(def.getA0()) * def.getH();
    ellipse.max = ArcDef.dSin(def.getA1()) * def.getH();
    // At 45 degrees on a circle, sin equals cos. Reusing the sine value keeps x and y exactly
    // equal.
    if(MiComputeArcs.dbEquals(def.getA0(), 45) &&
        MiComputeArcs.dbEquals(def.getW(), def.getH()))
      ellipseX.min = ellipse.min;
    else
      ellipseX.min = ArcDef.dCos(def.getA0()) * def.getW();
    if(MiComputeArcs.dbEquals(def.getA1(), 45) &&
        MiComputeArcs.dbEquals(def.getW(), def.getH()))
      ellipseX.max = ellipse.max;
    else
      ellipseX.max = ArcDef.dCos(def.getA1()) * def.getW();

    /* compute outer and inner bounds in one quadrant */
    outer.min = acc.outerYFromXY(ellipseX.min, ellipse.min);
    outer.max = acc.outerYFromXY(ellipseX.max, ellipse.max);
    inner.min = acc.innerYFromXY(ellipseX.min, ellipse.min);
    inner.max = acc.innerYFromXY(ellipseX.max, ellipse.max);

    /* compute x extents of these points as well */
    outerX.min = acc.outerXFromXY(ellipseX.min, ellipse.min);
    outerX.max = acc.outerXFromXY(ellipseX.max, ellipse.max);
    innerX.min = acc.innerXFromXY(ellipseX.min, ellipse.min);
    innerX.max = acc.innerXFromXY(ellipseX.max, ellipse.max);

    /* save ends of arcs for arc-arc joins */
    if(rightFace != null)
    {
      /* XXX only interested in x and y */
      rightFace.counterClock.y = outer.min;
      rightFace.counterClock.x = outerX.min;
      rightFace.center.y = ellipse.min;
      rightFace.center.x = ellipseX.min;
      rightFace.clock.y = inner.min;
      rightFace.clock.x = innerX.min;
    }

    if(leftFace != null)
    {
      /* XXX only interested in x and y */
      leftFace.clock.y = outer.max;
      leftFace.clock.x = outerX.max;
      leftFace.center.y = ellipse.max;
      leftFace.center.x = ellipseX.max;
      leftFace.counterClock.y = inner.max;
      leftFace.counterClock.x = innerX.max;
    }

    /*
     * bounding box - starts at inner min on CW side and
     * ends at outer max on CCW side
     */
    left.min = inner.max;
    left.max = outer.max;
    right.min = inner.min;
    right.max = outer.min;

    /*
     * compute some line equations.
     * For right side (clockwise), use outer radius as CCW line
     * and inner radius as CW line.
     */
    acc.getRight().computeLine(innerX.min, inner.min, outerX.min, outer.min);
    /*
     * For left side (counter clockwise), use outer radius as CW line
     * and inner radius as CCW line ...
     */
    acc.getLeft().computeLine(innerX.max, inner.max, outerX.max, outer.max);

    /*
     * using the center of the ellipse, estimate
     * the extent of the inner curve by computing
     * where the discriminant of the ellipse equation
     * becomes negative.
     * Reverse min/max if necessary to guarantee min <= tail <= max
     */
    if(inner.min > inner.max)
    {
      t = inner.min;
      inner.min = inner.max;
      inner.max = t;
    }

    double tail = acc.getTailY();
    // The tail is clamped into this arc's y range so that it stays on the drawn portion.
    if(tail > ellipse.max)
      tail = ellipse.max;
    else if(tail < ellipse.min)
      tail = ellipse.min;
    /* compute inner equivalent point */
    t = acc.innerYFromY(tail, def);
    // The inner curve can reach past its endpoint values, so the range is widened to include the
    // tail's inner point.
    if(inner.min > t)
      inner.min = t;
    if(inner.max < t)
      inner.max = t;

    /*
     * set truncated inner and outer vertical bounds
     */
    innerI.min = (int) Math.ceil(inner.min - acc.getFromIntY());
    innerI.max = (int) Math.floor(inner.max - acc.getFromIntY());
    outerI.min = (int) Math.ceil(outer.min - acc.getFromIntY());
    outerI.max = (int) Math.floor(outer.max - acc.getFromIntY());
  }
}
