package com.meldavex.rx.xserver.ddx.mi.arc;

/**
 * Some arc cap decription goop.
 */
public class ArcCap
{
  public final int arcIndex;
  public final End end;

  /**
   * Pairs an arc index with the end of that arc that gets the cap.
   */
  public ArcCap(int arcIndex, End end)
  {
    this.arcIndex = arcIndex;
    this.end = end;
  }
}
