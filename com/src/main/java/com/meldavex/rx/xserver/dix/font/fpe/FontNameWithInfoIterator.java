/*
 * Walks the font path collecting names with info that match a pattern, while the base iterator
 * decides which element is asked next and how many results are still wanted.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class FontNameWithInfoIterator extends AbstractFontIterator<FontNameWithInfo> {
    private final String pattern;

    FontNameWithInfoIterator(@NotNull final FontPathManager fontPathManager,
                             final String pattern,
                             final int maxNames) {
        super(fontPathManager, maxNames);
        this.pattern = pattern;
    }

    @Override
    protected List<FontNameWithInfo> getNextList(@NotNull final IFontPathElement fpe, final BitmapSources bitmapSources) {
        // The remaining count is passed as the cap on how many matches this element may return.
        return fpe.listFontsWithInfo(bitmapSources, pattern, getIterationsRemaining());
    }
}
