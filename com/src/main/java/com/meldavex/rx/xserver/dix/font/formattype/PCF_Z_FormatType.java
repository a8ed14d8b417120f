/*
 * Claims font streams whose file name ends in ".pcf.Z", in any letter case, and wraps them in a
 * new PCF_Z_BitmapRenderer. Other names yield null.
 */
package com.meldavex.rx.xserver.dix.font.formattype;

import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.renderer.bitmap.PCF_Z_BitmapRenderer;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for compressed (.Z) PCF_ font format.
 */
public class PCF_Z_FormatType extends FontFileFormatType
{
  public PCF_Z_FormatType()
  {
    // Stored lower-cased as ".pcf.z", so "Font.PCF.Z" and "font.pcf.z" both match.
    addFileSuffix(".pcf.Z");
  }

  @Nullable
  @Override
  public IRenderer lookupRenderer(@NotNull IFontStream fontStream)
  {
    IRenderer renderer = null;

    if (isSupportedFile(fontStream.getFontFileName()))
    {
      renderer = new PCF_Z_BitmapRenderer(fontStream);
    }

    return renderer;
  }
}
