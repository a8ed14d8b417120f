package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;

import org.jetbrains.annotations.Nullable;

/** Interface for scaling the metrics for a font.
 *
 */
public interface IMetricsScaler
{
	/**Computes the scaled metrics for a target font instance.
	 * Based on code in bdfComputeScaledMetrics() and GetGlyphs() in bdfscale.c.
	 * @param aSourceFont   Source font
	 * @param aTargetVals  Scaled font metric values (ie, pixel/point matrices plus X and Y DPI)
	 * @param aXScaleFactor Per-X axis scaling factor
	 * @param aYScaleFactor Per-Y axis scaling factor
	 * @param aXScaleDirection	Per-X axis scaling direction
	 * @return Scaled metrics result or null if failed to compute metrics
	 * @throws Exception    If failed to compute the metrics
	 */
	@Nullable
	ScaledMetricsResult computeScaledMetrics(Font aSourceFont, FontScalable aTargetVals,
	                                         double aXScaleFactor, double aYScaleFactor, double aXScaleDirection)
			throws Exception;
}
