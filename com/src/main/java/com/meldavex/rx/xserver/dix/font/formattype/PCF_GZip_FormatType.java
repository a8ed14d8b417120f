/*
 * Claims font streams whose file name ends in ".pcf.gz" and wraps them in a new
 * PCF_GZIP_BitmapRenderer. Any other name yields null.
 */
package com.meldavex.rx.xserver.dix.font.formattype;

import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.renderer.bitmap.PCF_GZIP_BitmapRenderer;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for GZipped PCF_ font format.
 */
public class PCF_GZip_FormatType extends FontFileFormatType
{
  public PCF_GZip_FormatType()
  {
    // A plain "x.pcf" name does not end with this suffix, so this type never claims it.
    addFileSuffix(".pcf.gz");
  }

  @Nullable
  @Override
  public IRenderer lookupRenderer(@NotNull IFontStream fontStream)
  {
    IRenderer renderer = null;

    if (isSupportedFile(fontStream.getFontFileName()))
    {
      renderer = new PCF_GZIP_BitmapRenderer(fontStream);
    }

    return renderer;
  }
}
