package com.meldavex.rx.xserver.dix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * This class is the "depth" value for a screen. It holds a list of visuals that are supported for that depth, but does
 * not indicate which visual is the default.
 */
public class Depth implements Serializable {
  /**
   * Common depth values; the constructor accepts any int, not only these.
   */
  public static final int DEPTH1 = 1;
  public static final int DEPTH4 = 4;
  public static final int DEPTH8 = 8;
  public static final int DEPTH12 = 12;
  public static final int DEPTH16 = 16;
  public static final int DEPTH24 = 24;
  public static final int DEPTH32 = 32;

  private final int depth;
  private final List<Visual> visuals;

  public Depth(int depth) {
    this.depth = depth;
    // The capacity of 4 is only a sizing hint; the list grows as visuals are added.
    visuals = new ArrayList<Visual>(4);
  }

  public int getDepth() {
    return depth;
  }

  public boolean equals(@Nullable final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final Depth depth1 = (Depth) o;

    if (depth != depth1.depth) {
      return false;
    }
    // List equality is order-sensitive, so the same visuals added in a different order are
    // unequal.
    return !(visuals != null ? !visuals.equals(depth1.visuals) : depth1.visuals != null);
  }

  public int hashCode() {
    int result = depth;
    result = 31 * result + (visuals != null ? visuals.hashCode() : 0);
    return result;
  }

  /**
   * Duplicates are kept, and the order of addition is part of equality.
   */
  public void addVisual(Visual v) {
    visuals.add(v);
  }

  /**
   * Returns an unmodifiable view of the visuals list.
   */
  public List<Visual> getVisuals() {
    // The view is read-only, but it reflects later addVisual calls.
    return Collections.unmodifiableList(visuals);
  }
}
