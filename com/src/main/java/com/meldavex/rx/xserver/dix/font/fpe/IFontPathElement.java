package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Font path element.
 * 
 * A font path element isn't a directory so much, but rather the idiom with which all the font-handling functions access a given
 * set of data (bitmap or vector) which will be parsed by a certain known set of font rasterizers.
 * 
 */
public interface IFontPathElement {
	
	/**
	 * Name that was provided on construction of this element 
	 */
	String getName();
	
	/**
	 * List fonts matching the pattern, non-alias results.
	 */
	FontNames listFonts(String pattern, int maxNames);

	/**
	 * list fonts w/ info matching the pattern or an alias of the pattern, non-alias results.
	 */
	List<FontNameWithInfo> listFontsWithInfo(BitmapSources bitmapSources, String pattern, int maxNames);

	/**
	 * Open a font as defined in the ecosystem of the font dirs
	 * 
	 * @param fontName case-insensitive font nickname, name or complete font name (XLFD)
	 * @param fmask specifies what bitness(ses) we intend to use; don't return a font
	 * incompatible with this
	 * @param bitmapSources how to decide whether various fonts we consider looking at can offer something compatible with the intended fmask
	 * @param fontIDIfKnownAtThisPoint the ID that will be assigned to the font
	 * @return an {@link OpenFontResult}, or null
	 */
	@Nullable
	OpenFontResult openFont( String fontName, BitmapFormat fmask, BitmapSources bitmapSources, FontID fontIDIfKnownAtThisPoint );

	/**
	 * Close all open font objects, releasing resources.
	 */
	void close();

	/**
	 * Close font with the specific ID, releasing resources.
	 */
	void closeFont(FontID aFontID);
	
}
