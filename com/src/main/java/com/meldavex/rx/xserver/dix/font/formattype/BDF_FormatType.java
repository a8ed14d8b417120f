/*
 * Recognises uncompressed BDF font files by their ".bdf" suffix and wraps a matching stream in a
 * new BDFBitmapRenderer. Any other name yields null.
 */
package com.meldavex.rx.xserver.dix.font.formattype;

import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.renderer.bitmap.BDFBitmapRenderer;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for BDF_ font format.
 */
public class BDF_FormatType extends FontFileFormatType
{
  public BDF_FormatType()
  {
    // Matching ignores letter case, and "x.bdf.gz" does not end with ".bdf", so compressed files
    // never match here.
    addFileSuffix(".bdf");
  }

  @Nullable
  @Override
  public IRenderer lookupRenderer(@NotNull IFontStream fontStream)
  {
    IRenderer renderer = null;

    if (isSupportedFile(fontStream.getFontFileName()))
    {
      renderer = new BDFBitmapRenderer(fontStream);
    }

    return renderer;
  }
}
