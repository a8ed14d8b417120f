/*
 * Holds one end face of a wide line: its integer point x,y, direction dx,dy, offset xa,ya from
 * that point, and edge constant kk.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import org.jetbrains.annotations.NotNull;

public class LineFace {
  public double xa, ya;
  public int dx;
  public int dy;
  public int x;
  public int y;
  public double kk;

  public void copy(@NotNull LineFace other) {
    xa = other.xa;
    ya = other.ya;
    dx = other.dx;
    dy = other.dy;
    x = other.x;
    y = other.y;
    kk = other.kk;
  }
}
