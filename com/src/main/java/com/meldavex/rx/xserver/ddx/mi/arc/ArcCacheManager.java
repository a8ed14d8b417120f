/*
 * Keeps recently used ArcCache entries in most-recent-first order: a hit in findArcCache moves the
 * entry to the front, and addArcCache pushes to the front and drops from the back.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Our arc cache.
 */
public class ArcCacheManager implements Serializable
{
  public static final int CACHE_SIZE = 25;
  @OmitFromEqualsAndHashCode
  @NotNull
  protected final LinkedList<ArcCache> arcCache = new LinkedList<ArcCache>();

  @Nullable
  public ArcCache findArcCache(final int lw, final int width, final int height)
  {
    for(ListIterator<ArcCache> li = arcCache.listIterator(); li.hasNext();)
    {
      ArcCache cent = li.next();
      if(cent.getLw() == lw &&
             cent.getWidth() == width &&
             cent.getHeight() == height)
      {
        li.remove();
        arcCache.addFirst(cent);
        return cent;
      }
    }
    return null;
  }

  public void addArcCache(ArcCache entry)
  {
    arcCache.addFirst(entry);
    // Trimming runs while size >= CACHE_SIZE, so at most 24 entries stay and adding a 25th removes
    // the oldest. A duplicate key is not replaced, and lookups reach the newer copy first.
    while(arcCache.size() >= CACHE_SIZE)
      arcCache.removeLast();
  }

  @NotNull
  protected Object writeReplace() throws ObjectStreamException
  {
    /* Serialized as an empty cache. */
    return new ArcCacheManager();
  }

  /**
   * Contents are ignored, so any two managers of the same class are equal and all share hash 0.
   */
  public boolean equals(@Nullable Object o)
  {
    return this == o || !(o == null || getClass() != o.getClass());
  }

  public int hashCode()
  {
    return 0;
  }
}
