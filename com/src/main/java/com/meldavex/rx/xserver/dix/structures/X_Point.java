/*
 * Mutable pair of short coordinates with value equality on x and y. It prints as "(x, y)".
 */
package com.meldavex.rx.xserver.dix.structures;

import java.io.Serializable;

/**
 * Represents a point as described in the X Protocol document: two INT16 coordinates.
 */
public class X_Point implements Serializable {
  public short x, y;

  public X_Point( short px, short py ) {
    x = px;
    y = py;
  }

  @Override
  public boolean equals( Object o ) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    X_Point that = (X_Point) o;
    return x == that.x && y == that.y;
  }

  @Override
  public int hashCode() {
    // For example, (1, 2) hashes to 33, as does (0, 33). equals separates such collisions.
    // Changing x or y while the point is in a hash-based collection changes its hash.
    return 31 * x + y;
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
