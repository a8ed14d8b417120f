/*
 * Precomputes per-arc constants from an X_Arc and its ArcDef, so the boundary code can move points
 * on the ellipse to the inner and outer edges of a wide line. computeAcc derives the squares,
 * fourth powers, line-width products, half-pixel offsets and integer origin, and the result is
 * then only read through getters. The four XFromXY methods shift a point along the ellipse normal,
 * which is proportional to (x*h², y*w²), by the getEll() distance.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.dix.structures.X_Arc;

import org.jetbrains.annotations.NotNull;

/**
 * Accelerator bag.
 */
public class Accelerators
{
  static final double CUBED_ROOT_2 = 1.2599210498948732;
  static final double CUBED_ROOT_4 = 1.5874010519681994;
  private final double tailY;
  private final double h2;
  private final double w2;
  private final double h4;
  private final double w4;
  private final double h2mw2;
  private final double h2l;
  private final double w2l;
  private final double fromIntX;
  private final double fromIntY;
  /**
   * These are mutable line holders owned by this instance, and they hold nothing useful until
   * computeLine is called on them, as ArcBound.computeBound does.
   */
  @NotNull
  private final Line left;
  @NotNull
  private final Line right;
  private final int yOrgU;
  private final int yOrgL;
  private final int xOrg;

  public Accelerators(double tailY, double h2, double w2, double h4, double w4, double h2mw2, double h2l, double w2l, double fromIntX, double fromIntY, int yOrgU, int yOrgL, int xOrg)
  {
    this.tailY = tailY;
    this.h2 = h2;
    this.w2 = w2;
    this.h4 = h4;
    this.w4 = w4;
    this.h2mw2 = h2mw2;
    this.h2l = h2l;
    this.w2l = w2l;
    this.fromIntX = fromIntX;
    this.fromIntY = fromIntY;
    this.left = new Line();
    this.right = new Line();
    this.yOrgU = yOrgU;
    this.yOrgL = yOrgL;
    this.xOrg = xOrg;
  }

  public static Accelerators computeAcc(X_Arc tArc, ArcDef def)
  {
    double h2    = def.getH() * def.getH();
    double w2    = def.getW() * def.getW();
    double h4    = h2 * h2;
    double w4    = w2 * w2;
    double h2l   = h2 * def.getEll();
    double w2l   = w2 * def.getEll();
    double h2mw2 = h2 - w2;

    double fromIntX = 0,
        fromIntY = 0;
    // An odd size puts the centre on a half pixel, so 0.5 is recorded here and later subtracted
    // before the ceil and floor in ArcBound.
    if((tArc.width & 1) != 0)
      fromIntX = .5;
    if((tArc.height & 1) != 0)
      fromIntY = .5;

    int xOrg = tArc.x + (tArc.width >> 1);
    int yOrgU = tArc.y + (tArc.height >> 1);
    // For y=10 and height=5 this gives yOrgU=12 and yOrgL=13, while for an even height the two
    // rows coincide.
    int yOrgL = yOrgU + (tArc.height & 1);

    double tailY = tailEllipseY(def, h2, h2mw2);

    return new Accelerators(tailY, h2, w2, h4, w4, h2mw2, h2l, w2l, fromIntX, fromIntY, yOrgU, yOrgL, xOrg);
  }

  /**
   * Returns 0 for circles, when getEll()*w lies on the wrong side of h² for the ellipse's
   * orientation, or when the cube-root expression is not positive; otherwise it gives a positive y
   * that ArcBound clamps and uses to widen the inner bound.
   */
  private static double tailEllipseY(ArcDef def, double h2, double h2mw2)
  {
    double tailY;
    double t;

    /* for circles */
    tailY = 0;
    if(MiComputeArcs.dbEquals(def.getW(), def.getH()))
      return tailY;
    t = def.getEll() * def.getW();
    if(def.getW() > def.getH())
    {
      if(t < h2)
        return tailY;
    }
    else if(t > h2)
      return tailY;

    t *= 2.0 * def.getH();
    t *= t;
    t = (CUBED_ROOT_4 * h2 - Math.cbrt(t)) / h2mw2;
    if(t > 0.0)
      tailY = (def.getH() / CUBED_ROOT_2) * Math.sqrt(t);
    return tailY;
  }

  double outerXFromXY(double x, double y)
  {
    // Adds getEll()*x*h²/|n|, where n=(x*h², y*w²), so the point moves outward along the normal by
    // getEll().
    return x + x * h2l / Math.sqrt(x * x * h4 + y * y * w4);
  }

  double outerYFromXY(double x, double y)
  {
    return y + y * w2l / Math.sqrt(x * x * h4 + y * y * w4);
  }

  double innerXFromXY(double x, double y)
  {
    return x - x * h2l / Math.sqrt(x * x * h4 + y * y * w4);
  }

  double innerYFromXY(double x, double y)
  {
    return y - y * w2l / Math.sqrt(x * x * h4 + y * y * w4);
  }

  double innerYFromY(double y, ArcDef def)
  {
    double x;

    // This recovers the first-quadrant x on the ellipse for y, so |y| above h makes sqrt return
    // NaN.
    x = def.getW() / def.getH() * Math.sqrt(h2 - y * y);
    return y - y * w2l / Math.sqrt(x * x * h4 + y * y * w4);
  }

  public double getTailY()
  {
    return tailY;
  }

  public double getH2()
  {
    return h2;
  }

  public double getW2()
  {
    return w2;
  }

  public double getH4()
  {
    return h4;
  }

  public double getW4()
  {
    return w4;
  }

  public double getH2mw2()
  {
    return h2mw2;
  }

  public double getH2l()
  {
    return h2l;
  }

  public double getW2l()
  {
    return w2l;
  }

  public double getFromIntX()
  {
    return fromIntX;
  }

  public double getFromIntY()
  {
    return fromIntY;
  }

  @NotNull
  public Line getLeft()
  {
    return left;
  }

  @NotNull
  public Line getRight()
  {
    return right;
  }

  public int getYOrgU()
  {
    return yOrgU;
  }

  public int getYOrgL()
  {
    return yOrgL;
  }

  public int getXOrg()
  {
    return xOrg;
  }
}
