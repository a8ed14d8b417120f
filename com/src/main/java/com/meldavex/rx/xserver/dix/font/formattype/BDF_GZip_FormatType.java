/*
 * Claims font streams whose file name ends in ".bdf.gz" and wraps them in a new
 * BDF_GZIP_BitmapRenderer. Any other name yields null.
 */
package com.meldavex.rx.xserver.dix.font.formattype;

import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.renderer.bitmap.BDF_GZIP_BitmapRenderer;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for GZipped BDF_ font format.
 */
public class BDF_GZip_FormatType extends FontFileFormatType
{
  public BDF_GZip_FormatType()
  {
    // A plain "x.bdf" name does not end with this suffix, so this type never claims it.
    addFileSuffix(".bdf.gz");
  }

  @Nullable
  @Override
  public IRenderer lookupRenderer(@NotNull IFontStream fontStream)
  {
    IRenderer renderer = null;

    if (isSupportedFile(fontStream.getFontFileName()))
    {
      renderer = new BDF_GZIP_BitmapRenderer(fontStream);
    }

    return renderer;
  }
}
