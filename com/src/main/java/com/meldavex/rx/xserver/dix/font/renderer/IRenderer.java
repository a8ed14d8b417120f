/*
 * Declares what a font renderer offers: opening a font as a bitmap or scalable font under a given
 * font ID, reporting font info for list-with-info queries, and listing its capabilities.
 */
package com.meldavex.rx.xserver.dix.font.renderer;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.ListFontsWithInfoResult;
import com.meldavex.rx.xserver.dix.font.entry.BitmapEntry;
import com.meldavex.rx.xserver.dix.font.entry.FontEntry;
import com.meldavex.rx.xserver.dix.font.fpe.BitmapCapability;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathElement;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IRenderer {

    boolean supportsBitmapFonts();

    boolean supportsScalableFonts();

    /**
     * May return null when the font cannot be opened, so callers must check before using the
     * result.
     */
    @Nullable Font openBitmap(FontEntry fpe, BitmapFormat format, FontID fontID);

    /**
     * Both source arguments may be null, while the font ID must be given.
     */
    @Nullable Font openScalable(FontEntry fontPathElement, FontScalable fontDefaultStruct, BitmapFormat bitmapFormat, @Nullable BitmapSources bitmapSources, @Nullable FontPathElement externalSources, @NotNull FontID fontID);

    /**
     * Annotated never null, unlike the scalable counterpart below, which carries no nullness
     * annotation.
     */
    @NotNull ListFontsWithInfoResult getInfoBitmap(BitmapEntry fpe);

    ListFontsWithInfoResult getInfoScalable(FontEntry fpe, FontName fontName, FontScalable vals, BitmapFormat format, BitmapSources bitmaps, FontPathElement newfp);

    Set<BitmapCapability> getCapabilities();
}
