/*
 * Holds one color-cell entry: a pixel number, an RGB value and the set of primaries it applies to,
 * with pixel and color changeable after creation. Constructors given no pixel use 0, and the
 * color-only form applies to no primaries. Colormaps test doesRed, doesGreen and doesBlue to
 * decide which bands to write, and may replace the color with stored values.
 */
package com.meldavex.rx.xserver.dix.colormap;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class XColorItem implements Serializable
{
  /**
   * Kept as a long; PseudoColorColormap compares it with the cell count before narrowing to int.
   */
  private long         pixel;
  @NotNull private XRGB color;
  /**
   * The set passed in is stored as given, so later changes to the caller's set show through here.
   */
  @NotNull private final Set<PrimaryColor> flags; // Which primary colors this item applies to.

  public XColorItem(final XRGB color)
  {
    this(0L, color, EnumSet.noneOf(PrimaryColor.class));
  }

  public XColorItem(final XRGB color, final Set<PrimaryColor> flgs)
  {
    this(0L, color, flgs);
  }

  public XColorItem(final long pix, @NotNull final XRGB color, @NotNull final Set<PrimaryColor> flags)
  {
    this.pixel = pix;
    this.color = color;
    this.flags = flags;
  }

  @NotNull
  public XRGB getColor()
  {
    return color;
  }

  public void setColor(@NotNull final XRGB color)
  {
    this.color = color;
  }

  public long getPixel()
  {
    return pixel;
  }

  public void setPixel(final long pixel)
  {
    this.pixel = pixel;
  }

  public boolean doesRed()
  {
    return flags.contains(PrimaryColor.Red);
  }

  public boolean doesGreen()
  {
    return flags.contains(PrimaryColor.Green);
  }

  public boolean doesBlue()
  {
    return flags.contains(PrimaryColor.Blue);
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    final XColorItem that = (XColorItem)o;

    return pixel == that.pixel && color.equals(that.color) && flags.equals(that.flags);
  }

  @Override
  public int hashCode()
  {
    // Folds the long's high and low 32 bits into the starting hash.
    int result = (int)(pixel ^ (pixel >>> 32));
    result = 31 * result + color.hashCode();
    result = 31 * result + flags.hashCode();
    return result;
  }
}
