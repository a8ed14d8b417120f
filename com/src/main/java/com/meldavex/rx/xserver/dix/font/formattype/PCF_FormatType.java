/*
 * Recognises PCF font files by their ".pcf" suffix and returns a new PCFBitmapRenderer for them.
 * Any other name yields null.
 */
package com.meldavex.rx.xserver.dix.font.formattype;

import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.renderer.bitmap.PCFBitmapRenderer;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for PCF_ font format.
 */
public class PCF_FormatType extends FontFileFormatType
{
  public PCF_FormatType()
  {
    // Compressed names such as "x.pcf.gz" do not end with ".pcf", so they never match here.
    addFileSuffix(".pcf");
  }

  @Nullable
  @Override
  public IRenderer lookupRenderer(@NotNull IFontStream fontStream)
  {
    IRenderer renderer = null;

    if (isSupportedFile(fontStream.getFontFileName()))
    {
      renderer = new PCFBitmapRenderer(fontStream);
    }

    return renderer;
  }
}
