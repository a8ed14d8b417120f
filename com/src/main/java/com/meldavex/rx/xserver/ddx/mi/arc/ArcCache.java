/*
 * Pairs an ArcSpanData, built from size and the top/bot flags, with the line width, width and
 * height that ArcCacheManager.findArcCache must match exactly before the entry is reused.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import org.jetbrains.annotations.NotNull;

/**
 * An arc cache entry.
 */
public class ArcCache
{
  private final int lw;
  private final int width;
  private final int height;
  @NotNull
  private final ArcSpanData spanData;

  public ArcCache(int size, boolean top, boolean bot, int lw, int width, int height)
  {
    this.lw = lw;
    this.width = width;
    this.height = height;
    this.spanData = new ArcSpanData(size, top, bot);
  }

  public int getLw()
  {
    return lw;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  @NotNull
  public ArcSpanData getSpanData()
  {
    return spanData;
  }
}
