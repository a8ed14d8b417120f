/*
 * A font path element that holds nothing: listings come back empty, every open fails with the
 * default BadFontName result, and closing a font does nothing.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Throw away whatever is thrown at us
 */
public class IgnoredFPE extends FontPathElement {

	public IgnoredFPE( String name )  {
		super( name, null );
	}
	
	@Override
	public @NotNull FontNames listFonts( String pattern, int maxNames ) {
		return new FontNames();
	}
	
	@Override public @NotNull List<FontNameWithInfo> listFontsWithInfo(BitmapSources bitmapSources,
	                                                                   String pattern,
	                                                                   int maxNames) {
		// A new list is made on each call, so callers may change it freely.
		return new ArrayList<FontNameWithInfo>();
	}
	
	@Override
	public OpenFontResult openFont( String fontName, BitmapFormat fmask, BitmapSources bitmapSources, FontID fontIDIfKnownAtThisPoint ) {
		// The no-argument OpenFontResult carries BadFontName with no font and no alias, so callers
		// see a failed lookup rather than null.
		return new OpenFontResult();
	}

	@Override
	public void closeFont( FontID aFontID ) {
		// nothing to do
	}
	
}
