package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.dix.structures.X_Arc;

import org.jetbrains.annotations.NotNull;

/**
 * Computed arc state used to make the line segments for the given arc request.
 */
public class ArcData
{
  /** The source arc. */
  public final X_Arc arc;
  /** Whether this arc is rendered. */
  public boolean render;
  /** Join style between this arc and the next. */
  public int join;
  /** Cap style for this arc. */
  public int cap;
  /** Are we in self joined mode. */
  public boolean selfJoin;
  /** Face bounds of the arc ends. */
  @NotNull
  public final ArcFace[] bounds;

  public ArcData(@NotNull X_Arc arc)
  {
    this.arc = arc.copy();
    // One face per arc end, so there are always two. Both are allocated here so computeBound can
    // fill them in place.
    bounds = new ArcFace[2];
    for(int i = 0; i < bounds.length; i++)
      bounds[i] = new ArcFace();
  }
}
