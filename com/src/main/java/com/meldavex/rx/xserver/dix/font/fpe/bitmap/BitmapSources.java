/*
 * Keeps an ordered, duplicate-free list of font path elements under the instance lock, and
 * searches its file-based members for a bitmap font matching a requested name. Registration order
 * decides search order. The accessors return fresh lists, so callers can iterate without holding
 * the lock.
 */
package com.meldavex.rx.xserver.dix.font.fpe.bitmap;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontResolution;
import com.meldavex.rx.xserver.dix.font.fpe.IFontPathElement;
import com.meldavex.rx.xserver.dix.font.fpe.OpenFontResult;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitmapSources {
	/**
	 * font path elements that hold bitmap fonts.
	 */
	@NotNull private final List<IFontPathElement> bitmapSources;

	public BitmapSources() {
		bitmapSources = new LinkedList<IFontPathElement>();
	}

	public BitmapSources(List<IFontPathElement> aSourcesList) {
		// Copies the given list, so later changes to it do not affect this registry; duplicates
		// already in it are kept.
		bitmapSources = new LinkedList<IFontPathElement>(aSourcesList);
	}

	/**
	 * adds the font path element unless it is already registered
	 */
	public synchronized void registerBitmapSource(IFontPathElement fpe) {
		// The duplicate check uses equals through contains, a linear scan of the linked list.
		if (!bitmapSources.contains(fpe)) {
			bitmapSources.add(fpe);
		}
	}

	public synchronized void unregisterBitmapSource(IFontPathElement fpe) {
		bitmapSources.remove(fpe);
	}

	public synchronized void emptyBitmapSource() {
		bitmapSources.clear();
	}

	/*
	 * MatchBitmapSource -- walk through the other file font path elements
	 * looking for a font matching the desired font.
	 */
	@Nullable
	public synchronized Font matchBitmapSource(FontFileFPE fpe, FontName zeroPat, FontScalable vals, boolean noSpecificSize, FontID fontID) {
		// Skips the requesting element by identity and any element that is not file-based, then
		// returns the first non-null font in registration order, or null when nothing matches or
		// the list is empty.
		Font pFont = null;
		for (IFontPathElement source : bitmapSources) {
			if (source == fpe) continue;
			if (!(source instanceof FontFileFPE)) continue;
			FontFileFPE fileFPE = (FontFileFPE)source;
			OpenFontResult result = fileFPE.matchBitmapSource(zeroPat, vals, noSpecificSize, fontID);
			if (result.font != null) {
				pFont = result.font;
				break;
			}
		}
		return pFont;
	}

	@NotNull
	public synchronized Collection<IFontPathElement> getBitmapSources() {
		// A snapshot, so later register or unregister calls do not change the returned collection.
		return new ArrayList<IFontPathElement>(bitmapSources);
	}

	@NotNull
	public synchronized Collection<FontFileFPE> getFileSources() {
		List<FontFileFPE> fileSources = new ArrayList<FontFileFPE>(bitmapSources.size());
		for (IFontPathElement source: bitmapSources) {
			if (source instanceof FontFileFPE) {
				fileSources.add((FontFileFPE)source);
			}
		}

		return fileSources;
	}
	private FontResolution defaultResolution;
	public FontResolution getDefaultResolution() {
		return defaultResolution;
	}
	public void setDefaultResolution(final FontResolution defaultResolution) {
		this.defaultResolution = defaultResolution;
	}

}
