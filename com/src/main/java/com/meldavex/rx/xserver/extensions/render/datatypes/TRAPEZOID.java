package com.meldavex.rx.xserver.extensions.render.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRAPEZOID;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.structures.Trapezoid;
import com.meldavex.rx.xserver.protocol.datatypes.BaseDataForRequest;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

/**
 * Extension request data type TRAPEZOID.
 * <p/>
 * A TRAPEZOID describes a quadrilateral with two parallel horizontal edges.
 */
public class TRAPEZOID extends BaseDataForRequest
{
   @NotNull
   private final RawTRAPEZOID raw;

   /*******************************************
    * Store the raw data for later validation.
    *
    * @param r        The request that owns this type.
    * @param raw    The raw type to validate.
    */

   public TRAPEZOID(Request r, @NotNull RawTRAPEZOID raw)
   {
      super(r);
      this.raw = raw;
   }

   /*******************************************
    * Test for functional equality.
    *
    * @param obj The object to compare.
    * @return true if the objects are functionally equal.
    */

   @Override
   public boolean equals(Object obj)
   {
      // Equality and the hash depend on the raw data only. The owning request is ignored.
      if (this == obj)
      {
         return true;
      }
      if (obj == null || getClass() != obj.getClass())
      {
         return false;
      }
      TRAPEZOID that = (TRAPEZOID)obj;
      return raw.equals(that.raw);
   }

   /*******************************************
    * Return an identifying number for this object.
    *
    * @return an integer
    */

   @Override
   public int hashCode()
   {
      return raw.hashCode();
   }

   /*******************************************
    * Validate the raw data, using float for the calculations.
    *
    * @param nthTrapezoid The index of the trapezoid in the list of trapezoids.
    * @return a validated TRAPEZOID equivalent.
    * @throws ErrorException (BadValue)
    */

   @NotNull
   public Trapezoid validate(int nthTrapezoid) throws ErrorException
   {
      // A horizontal side never meets the horizontal top or bottom line. intersectLines would then
      // divide by zero.
      if (raw.left.isHorizontal())
         throw new ErrorException("Left line is horizontal in this trapezoid", ErrorCode.BadValue, nthTrapezoid);
      if (raw.right.isHorizontal())
         throw new ErrorException("Right line is horizontal in this trapezoid", ErrorCode.BadValue, nthTrapezoid);
      // As in TRAP, the raw fixed-point values are compared before converting to float.
      if (raw.bottom.value <= raw.top.value)
         throw new ErrorException("Trapezoid is empty; zero or negative height", ErrorCode.BadValue, nthTrapezoid);
      float topY = raw.top.getFloat();
      float bottomY = raw.bottom.getFloat();
      // A length of 1 is enough because intersectLines treats both lines as infinite.
      Line2D.Float topLine = new Line2D.Float(0, topY, 1, topY);
      Line2D.Float bottomLine = new Line2D.Float(0, bottomY, 1, bottomY);
      Line2D.Float leftLine = new Line2D.Float(raw.left.p1.x.getFloat(), raw.left.p1.y.getFloat(),
            raw.left.p2.x.getFloat(), raw.left.p2.y.getFloat());
      Line2D.Float rightLine = new Line2D.Float(raw.right.p1.x.getFloat(), raw.right.p1.y.getFloat(),
            raw.right.p2.x.getFloat(), raw.right.p2.y.getFloat());
      // Each corner is where a side, extended if needed, meets the top or bottom line. The side's
      // own endpoints need not lie between top and bottom.
      Point2D.Float leftTop = intersectLines(topLine, leftLine);
      Point2D.Float rightTop = intersectLines(topLine, rightLine);
      Point2D.Float leftBottom = intersectLines(bottomLine, leftLine);
      Point2D.Float rightBottom = intersectLines(bottomLine, rightLine);
      boolean topInverted = leftTop.x > rightTop.x;
      boolean bottomInverted = leftBottom.x > rightBottom.x;
      if (!topInverted)
      {
         // The inversion flips between top and bottom, so the sides cross and cannot be parallel.
         // This means the crossing point exists.
         if (bottomInverted)
            leftBottom = rightBottom = intersectLines(leftLine, rightLine);
      }
      else
      {
         if (bottomInverted)
            throw new ErrorException("Trapezoid is empty; right side is entirely to the left of the left side",
                  ErrorCode.BadValue, nthTrapezoid);
         else
            leftTop = rightTop = intersectLines(leftLine, rightLine);
      }
      Box extents = getExtents(leftTop, leftBottom, rightTop, rightBottom);
      // Width is measured on the rounded-out box. This catches trapezoids whose sides coincide.
      if (extents.getWidth() <= 0)
         throw new ErrorException("Trapezoid is empty; zero or negative width", ErrorCode.BadValue, nthTrapezoid);
      return new Trapezoid(raw.left.p1.x.getFloor(), raw.left.p1.y.getFloor(), extents, leftTop, leftBottom, rightTop,
            rightBottom);
   }

   /*******************************************
    * Intersect two lines.
    *
    * @param line1 One of two non-parallel lines.
    * @param line2 The other of two non-parallel lines.
    * @return the point of intersection
    */

   protected static @NotNull Point2D.Float intersectLines(@NotNull Line2D.Float line1, @NotNull Line2D.Float line2)
   {
      // This solves for t, the position along line2 where it meets line1. The result is line2.p1 +
      // t * (line2.p2 - line2.p1). For example, line1 (0,2)-(1,2) and line2 (3,0)-(3,4) give
      // numerator -2 and denominator -4. So t is 0.5 and the point is (3,2). Parallel lines give a
      // zero denominator, which yields Infinity or NaN rather than an exception.
      float numerator = (line1.y2 - line1.y1) * (line1.x1 - line2.x1) - (line1.x2 - line1.x1) * (line1.y1 - line2.y1);
      float denominator =
            (line1.y2 - line1.y1) * (line2.x2 - line2.x1) - (line1.x2 - line1.x1) * (line2.y2 - line2.y1);
      return new Point2D.Float(line2.x1 + (line2.x2 - line2.x1) * numerator / denominator,
            line2.y1 + (line2.y2 - line2.y1) * numerator / denominator);
   }

   /*******************************************
    * Return the extents of four points.
    *
    * @param leftTop The upper-left corner.
    * @param leftBottom The lower-left corner.
    * @param rightTop The upper-right corner.
    * @param rightBottom The lower-right corner.
    * @return - the extents
    */

   protected static @NotNull Box getExtents(@NotNull Point2D.Float leftTop, @NotNull Point2D.Float leftBottom,
         @NotNull Point2D.Float rightTop, @NotNull Point2D.Float rightBottom)
   {
      // Top and bottom corners share their y values, so only the left corners are read for y.
      // Minimums are floored and maximums ceiled, so the box covers every partly covered pixel.
      // For example, x from 1.5 to 3.2 gives 1 to 4.
      int y1 = (int)Math.floor(leftTop.y);
      int y2 = (int)Math.ceil(leftBottom.y);
      int x1 = Math.min((int)Math.floor(leftTop.x), (int)Math.floor(leftBottom.x));
      int x2 = Math.max((int)Math.ceil(rightTop.x), (int)Math.ceil(rightBottom.x));
      return new Box(x1, y1, x2, y2);
   }
}
