package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Interface for scaling the glyphs for a font.
 *
 */
public interface IGlyphScaler
{
	/**Scales all the glyphs for the source font.
	 * Based on bdfComputeScaledGlyphs() in bdfscale.c in the Xserver code
	 * @param aSourceFont   Source font for which to compute the scaled glyphs
	 * @param aMetricsList	The scaled character metrics (ie, width, descent, ascent, etc.)
	 * @param aXScaleFactor	Scaling factor horizontally
	 * @param aYScaleFactor	Scaling factor vertically
	 * @param aScalableVals Scalable font metric values (ie, pixel/point matrices plus X and Y DPI)
	 * @return Scaled glyphs list (may be empty)
	 * @throws Exception	If any of the parameters are bad (ie, null values, no glyphs to scale)
	 */
	@NotNull List<CharInfo> scaleGlyphs(Font aSourceFont, List<XCharInfo> aMetricsList,
	                                                  double aXScaleFactor, double aYScaleFactor,
	                                                  FontScalable aScalableVals) throws Exception;
}
