/*
 * Provides a direct colormap for a visual created with AllocNone, in which any pixel counts as
 * sharable and every write path refuses. Cell and plane allocation fail with BadAlloc as a
 * ColormapException, while storeColors throws IllegalStateException, so stores must be rejected
 * before they reach it.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.ColormapID;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class TrueColorColormap extends ColormapBaseDirect
{
  public TrueColorColormap(@NotNull final IScreen screen, final ColormapID id,
                           @NotNull final Visual visual,
                           final Client requestClient, final boolean isScreenDefault)
  {
    super(screen, id, visual, AllocOnCreate.AllocNone, requestClient, isScreenDefault);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isSharablePixel(final int pixel)
  {
    // Any pixel number is accepted as sharable, without a range check.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public void allocColorCells(final Client requestClient, final int[] pixelMasks,
                              final int[] colorMasks, final boolean contig)
  throws ColormapException
  {
    throw new ColormapException("Cannot allocate cells in a static colormap", ErrorCode.BadAlloc);
  }

  /** {@inheritDoc} */
  @Override
  public void allocColorPlanes(final Client requestClient, final int[] pixelMasks,
                               final int reds, final int greens, final int blues,
                               final int[] colorMasks, final boolean contig)
  throws ColormapException
  {
    throw new ColormapException("Cannot allocate planes in a static colormap", ErrorCode.BadAlloc);
  }

  /** {@inheritDoc} */
  @Override
  public XColorItem[] storeColors(final XColorItem[] colorItems, final ColormapException colorError)
  {
    // This is an unchecked exception rather than an entry in colorError, so it escapes the
    // caller's error collection.
    throw new IllegalStateException("Cannot store colors in a static colormap");
  }
}
