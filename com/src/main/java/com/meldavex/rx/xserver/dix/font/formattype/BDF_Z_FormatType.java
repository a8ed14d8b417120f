/*
 * Claims font streams whose file name ends in ".bdf.Z", in any letter case, and wraps them in a
 * new BDF_Z_BitmapRenderer. Other names yield null.
 */
package com.meldavex.rx.xserver.dix.font.formattype;

import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.renderer.bitmap.BDF_Z_BitmapRenderer;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for compressed (.Z) BDF_ font format.
 */
public class BDF_Z_FormatType extends FontFileFormatType
{
  public BDF_Z_FormatType()
  {
    // Stored lower-cased as ".bdf.z", so "Font.BDF.Z" and "font.bdf.z" both match.
    addFileSuffix(".bdf.Z");
  }

  @Nullable
  @Override
  public IRenderer lookupRenderer(@NotNull IFontStream fontStream)
  {
    IRenderer renderer = null;

    if (isSupportedFile(fontStream.getFontFileName()))
    {
      renderer = new BDF_Z_BitmapRenderer(fontStream);
    }

    return renderer;
  }
}
