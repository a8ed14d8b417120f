/*
 * Lists font names matching a pattern across all font path elements.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class FontNameIterator extends AbstractFontIterator<FontName> {

	private final String pattern;

	FontNameIterator(@NotNull FontPathManager fontPathManager, String pattern, int maxNames) {
		super(fontPathManager, maxNames);
		this.pattern = pattern;
	}

	@Override
	protected List<FontName> getNextList(@NotNull IFontPathElement fpe, BitmapSources bitmapSources) {
		// Passes the remaining budget as the limit on each element's listing.
		return fpe.listFonts(pattern, getIterationsRemaining()).getNames();
	}
}
