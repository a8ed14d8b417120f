/*
 * Contract for a format type: given a font stream, return a renderer for it, or null when the
 * stream is not in this format.
 */
package com.meldavex.rx.xserver.dix.font.formattype;

import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import org.jetbrains.annotations.Nullable;

/**
 * Factory for font format.
 */
public interface IFontFormatType
{
  @Nullable
  IRenderer lookupRenderer(IFontStream fontStream);
}
