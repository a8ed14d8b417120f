package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontProp;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;

import org.jetbrains.annotations.Nullable;

/** Interface for generating scaled properties for a font.
 *
 */
public interface IPropertyScaler
{
	/**Computes the non-default properties for a scaled font.
	 * This method should be called AFTER the actual scaling of the glyphs has been successfully completed.
	 * Based on bdfComputeScaledProperties() in bdfscale.c in the Xserver code
	 * @param aSourceFont	Source font to be scaled
	 * @param aFontName New XLFD font name
	 * @param aScalableVals Computed scaling values
	 * @param aScaleFactorX Per-X axis scaling factor
	 * @param aScaleFactorY Per-Y axis scaling factor
	 * @param aScaleDirectionX	Per-X axis scaling direction
	 * @param aScaleDirectionY	Per-Y axis scaling direction
	 * @param aMPixelAverageWidth	Backwards scaled M pixel average width
	 * @return Array of font property objects, or null if failed to compute the properties.
	 */

	@Nullable FontProp[] computeScaledProperties(Font aSourceFont, String aFontName,
	                                      FontScalable aScalableVals,
	                                      double aScaleFactorX, double aScaleFactorY,
	                                      double aScaleDirectionX, double aScaleDirectionY,
	                                      long aMPixelAverageWidth);
}
