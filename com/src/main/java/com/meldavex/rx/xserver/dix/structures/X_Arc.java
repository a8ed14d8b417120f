/*
 * A mutable arc record holding a bounding box and two angles as public ints, with value equality
 * and a copy method. It also has two tests on the arc's sweep and dimensions that classify it for
 * filling.
 */
package com.meldavex.rx.xserver.dix.structures;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an arc specification as described in the X Protocol document
 */
public class X_Arc implements Serializable {
  public int x, y, width, height;
  public int angle1, angle2;

  public X_Arc() {
    this( 0, 0, 0, 0, 0, 0 );
  }

  public X_Arc( int px, int py, int pwidth, int pheight, int pangle1, int pangle2 ) {
    x = px;
    y = py;
    width = pwidth;
    height = pheight;
    angle1 = pangle1;
    angle2 = pangle2;
  }

  public @NotNull X_Arc copy() {
    // Every field is a primitive, so the copy shares no state with the original.
    return new X_Arc( x, y, width, height, angle1, angle2 );
  }

  public boolean miFillArcEmpty() {
    // Empty when the sweep angle2 is zero, when either side is zero, or when the width is 1 and
    // the height is odd. For example, 1 by 3 is empty, while 1 by 4 is not.
    return (angle2 == 0) ||
           (width == 0) ||
           (height == 0) ||
           ((width == 1) && (height & 1) != 0);
  }

  public boolean miCanFillArc() {
    // True for any circle (equal width and height) whatever its size, or for any arc with both
    // sides at most 800. For example, 900 by 900 passes and 900 by 100 fails.
    return width == height   || (width <= 800 && height <= 800);
  }

  public @NotNull String toString() {
    String s = "arc " +
           "[" + x + "," + y
                + " for " + width + "," + height
                + ", a1=" + angle1 + ", a2=" + angle2
                + "]";

    return s;
  }

  @Override
  public boolean equals( Object o ) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    X_Arc x_arc = (X_Arc) o;

    if (angle1 != x_arc.angle1)
      return false;
    if (angle2 != x_arc.angle2)
      return false;
    if (height != x_arc.height)
      return false;
    if (width != x_arc.width)
      return false;
    if (x != x_arc.x)
      return false;
    if (y != x_arc.y)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares.
    int result = x;
    result = 31 * result + y;
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + angle1;
    result = 31 * result + angle2;
    return result;
  }
}
