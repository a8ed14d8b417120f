package com.meldavex.rx.xserver.dix.colormap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A color value shared by several pixels of one color band.
// Tracks the pixels referencing it and the pixels that have been freed from it.

public class SharedColor implements Serializable
{
  protected int color = 0;             // the color referred to by the referencing pixels
  @NotNull protected final List<Integer> referencingPixels = new ArrayList<>();
  @NotNull protected final List<Integer> freedPixels = new ArrayList<>();

  SharedColor()
  {
  }

  int getColor()
  {
    return color;
  }

  void setColor(final int color)
  {
    this.color = color;
  }

  int getRefCount()
  {
    return referencingPixels.size();
  }

  /** @return A list of all of those pixels which have been freed by some client, possibly zero. */
  @NotNull List<Integer> getFreedPixels()
  {
    return freedPixels;
  }

  void clearPixels()
  {
    referencingPixels.clear();
    freedPixels.clear();
  }

  void reference(final int pixel)
  {
    // Duplicates are kept, so a pixel referenced twice needs two frees.
    referencingPixels.add(pixel);
  }

  /**
   * Moves the first matching reference to the freed list. Throws IllegalStateException if the
   * pixel does not reference this color.
   */
  void free(final int pixel)
  {
    final int origFreeCount = freedPixels.size();
    for (int i = 0; i < referencingPixels.size(); i++)
    {
      final Integer pixelObj = referencingPixels.get(i);
      // The Integer is unboxed, so values are compared, not identities.
      if (pixelObj == pixel)
      {
        referencingPixels.remove(i);
        freedPixels.add(pixelObj);
        break;
      }
    }
    // Freeing a pixel that doesn't reference this shared color is an error
    if ((origFreeCount == freedPixels.size()))
      throw new IllegalStateException("Attempt to free a pixel that is not referencing this shared color");
  }

  /**
   * True when no pixel references remain, even with a non-empty freed list, and also for a fresh
   * instance.
   */
  boolean isTotallyFreed()
  {
    return referencingPixels.isEmpty();
  }

  /**
   * Equality depends on the order of both pixel lists.
   */
  @Override
  public boolean equals(@Nullable final Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    final SharedColor that = (SharedColor)o;

    if (color != that.color)
      return false;
    if (!freedPixels.equals(that.freedPixels))
      return false;
    return referencingPixels.equals(that.referencingPixels);
  }

  @Override
  public int hashCode()
  {
    int result = color;
    result = 31 * result + referencingPixels.hashCode();
    result = 31 * result + freedPixels.hashCode();
    return result;
  }
}
