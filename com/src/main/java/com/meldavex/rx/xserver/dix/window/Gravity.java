/*
 * Shifts a coordinate by a size change dw or dh according to a gravity. Each constant overrides
 * translateX and translateY. North and west sides keep the coordinate, center positions add half
 * the change, and east and south sides add the full change. StaticGravity returns the old
 * coordinate instead.
 */
package com.meldavex.rx.xserver.dix.window;

public enum Gravity {
  /**
   * Leaves the coordinate unchanged, the same as NorthWestGravity.
   */
  ForgetGravity {
    @Override
    public int translateX(final int x, final int oldx, final int dw) { return x; }
    @Override
    public int translateY(final int y, final int oldy, final int dh) { return y; }
  },
  NorthWestGravity {
    @Override
    public int translateX(final int x, final int oldx, final int dw) { return x; }
    @Override
    public int translateY(final int y, final int oldy, final int dh) { return y; }
  },
  /**
   * Half the change comes from an arithmetic shift, which rounds toward negative infinity. For
   * example, x = 10 with dw = 7 gives 10 + 3 = 13, while dw = -7 gives 10 + (-4) = 6.
   */
  NorthGravity {
    @Override
    public int translateX(final int x, final int oldx, final int dw) { return x + (dw >> 1); }
    @Override
    public int translateY(final int y, final int oldy, final int dh) { return y; }
  },
  NorthEastGravity {
    @Override
    public int translateX(final int x, final int oldx, final int dw) { return x + dw; }
    @Override
    public int translateY(final int y, final int oldy, final int dh) { return y; }
  },
  WestGravity {
    @Override
    public int translateX(final int x, final int oldx, final int dw) { return x; }
    @Override
    public int translateY(final int y, final int oldy, final int dh) { return y + (dh >> 1); }
  },
  CenterGravity {
    @Override
    public int translateX(final int x, final int oldx, final int dw) { return x + (dw >> 1); }
    @Override
    public int translateY(final int y, final int oldy, final int dh) { return y + (dh >> 1); }
  },
  EastGravity {
    @Override
    public int translateX(final int x, final int oldx, final int dw) { return x + dw; }
    @Override
    public int translateY(final int y, final int oldy, final int dh) { return y + (dh >> 1); }
  },
  SouthWestGravity {
    @Override
    public int translateX(final int x, final int oldx, final int dw) { return x; }
    @Override
    public int translateY(final int y, final int oldy, final int dh) { return y + dh; }
  },
  SouthGravity {
    @Override
    public int translateX(final int x, final int oldx, final int dw) { return x + (dw >> 1); }
    @Override
    public int translateY(final int y, final int oldy, final int dh) { return y + dh; }
  },
  SouthEastGravity {
    @Override
    public int translateX(final int x, final int oldx, final int dw) { return x + dw; }
    @Override
    public int translateY(final int y, final int oldy, final int dh) { return y + dh; }
  },
  /**
   * Ignores x, y and the size change, returning oldx and oldy as given.
   */
  StaticGravity {
    @Override
    public int translateX(final int x, final int oldx, final int dw) { return oldx; }
    @Override
    public int translateY(final int y, final int oldy, final int dh) { return oldy; }
  };

  /**
   * Each constant supplies both methods; only StaticGravity reads oldx and oldy.
   */
  public abstract int translateX(int x, int oldx, int dw);
  public abstract int translateY(int y, int oldy, int dh);
}
