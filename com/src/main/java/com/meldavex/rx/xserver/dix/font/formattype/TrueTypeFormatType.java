/*
 * Registers six file suffixes and returns a new TrueTypeRenderer for any stream whose name ends
 * with one of them. Any other name yields null.
 */
package com.meldavex.rx.xserver.dix.font.formattype;

import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.renderer.TrueTypeRenderer;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for TrueType font format.
 */
public class TrueTypeFormatType extends FontFileFormatType
{
  public TrueTypeFormatType()
  {
    addFileSuffix(".ttf");
    addFileSuffix(".ttc");
    addFileSuffix(".otc");
    addFileSuffix(".otf");

    // These two suffixes share the same renderer as the four above. A name needs to match only one
    // suffix in the list.
    addFileSuffix(".pfa");
    addFileSuffix(".pfb");
  }

  @Nullable
  @Override
  public IRenderer lookupRenderer(@NotNull IFontStream fontStream)
  {
    IRenderer renderer = null;

    if (isSupportedFile(fontStream.getFontFileName()))
    {
      renderer = new TrueTypeRenderer(fontStream);
    }

    return renderer;
  }
}
