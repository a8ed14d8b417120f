package com.meldavex.rx.xserver.extensions.render.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRAP;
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
 * Extension request data type TRAP.
 *
 * A TRAP describes a trapezoid with two parallel horizontal edges.
 */
public class TRAP extends BaseDataForRequest
{
   private final RawTRAP raw;

   /*******************************************
    *
    * Store the raw data for later validation.
    *
    * @param r        The request that owns this type.
    * @param raw    The raw type to validate.
    */

   public TRAP(Request r, RawTRAP raw)
   {
      super(r);
      this.raw = raw;
   }

   /*******************************************
    *
    * Validate the TRAP.
    *
    * @param nthTrapezoid The index of the trapezoid in the list of trapezoids.
    *
    * @return a validated TRAPEZOID equivalent.
    *
    * @throws ErrorException (BadValue)
    */

   public @NotNull Trapezoid validate(int nthTrapezoid) throws ErrorException
   {
      // The comparison uses the raw fixed-point values, so float rounding cannot hide a zero or
      // negative height. Equal y values are rejected.
      if(raw.bottom.y.value <= raw.top.y.value)
         throw new ErrorException("Trapezoid is empty; zero or negative height", ErrorCode.BadValue, nthTrapezoid);
      float topY = raw.top.y.getFloat();
      float bottomY = raw.bottom.y.getFloat();
      Point2D.Float leftTop = new Point2D.Float(raw.top.left.getFloat(), topY);
      Point2D.Float rightTop = new Point2D.Float(raw.top.right.getFloat(), topY);
      Point2D.Float leftBottom = new Point2D.Float(raw.bottom.left.getFloat(), bottomY);
      Point2D.Float rightBottom = new Point2D.Float(raw.bottom.right.getFloat(), bottomY);
      Line2D.Float leftLine = new Line2D.Float(leftTop, leftBottom);
      Line2D.Float rightLine = new Line2D.Float(rightTop, rightBottom);
      // An edge is inverted when its left x lies to the right of its right x.
      boolean topInverted = leftTop.x > rightTop.x;
      boolean bottomInverted = leftBottom.x > rightBottom.x;
      // Where the sides cross, collapse the inverted edge to the crossing point.
      if(!topInverted)
      {
         if(bottomInverted)
            leftBottom = rightBottom = TRAPEZOID.intersectLines(leftLine, rightLine);
      }
      else
      {
         // If both edges are inverted, the sides never cross between top and bottom, so nothing
         // remains to draw.
         if(bottomInverted)
            throw new ErrorException("Trapezoid is empty; right side is entirely to the left of the left side",
                  ErrorCode.BadValue, nthTrapezoid);
         else
            leftTop = rightTop = TRAPEZOID.intersectLines(leftLine, rightLine);
      }
      // Unlike TRAPEZOID, this method has no zero-width check.
      Box extents = TRAPEZOID.getExtents(leftTop, leftBottom, rightTop, rightBottom);
      // The origin is the floor of the raw top-left corner. TRAPEZOID instead uses the first point
      // of its left line.
      return new Trapezoid(raw.top.left.getFloor(), raw.top.y.getFloor(), extents, leftTop, leftBottom, rightTop,
            rightBottom);
   }
}
