/*
 * Bundles what IMetricsScaler.computeScaledMetrics returns: the scaled per-character metrics, a
 * builder for the scaled font info, both axis scale factors and the M pixel width; all are fixed
 * at construction, and the list is kept as given, not copied.
 */
package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.dix.font.FontInfoBuilder;
import com.meldavex.rx.xserver.dix.font.XCharInfo;

import java.util.List;

/** Holds metrics resulting from a metrics scaling operation
 *
 */
class ScaledMetricsResult
{
	private final List<XCharInfo> metrics;
	private final FontInfoBuilder fontInfoBuilder;
	private final double widthMultiplier;
	private final double heightMultiplier;
	/**
	 * Stands for the quantity IPropertyScaler takes as aMPixelAverageWidth, which
	 * BitmapPropertyScaler casts to int for RAW_AVERAGE_WIDTH.
	 */
	private final long sWidth;

	ScaledMetricsResult(List<XCharInfo> aMetricsList, FontInfoBuilder aScaledInfoBuilder,
	                    double aXScaleFactor, double aYScaleFactor, long aMPixelWidth)
	{
		metrics = aMetricsList;
		fontInfoBuilder = aScaledInfoBuilder;
		widthMultiplier = aXScaleFactor;
		heightMultiplier = aYScaleFactor;
		sWidth = aMPixelWidth;
	}

	public List<XCharInfo> getMetrics()
	{
		return metrics;
	}

	public FontInfoBuilder getFontInfoBuilder()
	{
		return fontInfoBuilder;
	}

	public double getNewWidthMultiplier()
	{
		return widthMultiplier;
	}

	public double getNewHeightMultiplier()
	{
		return heightMultiplier;
	}

	public long getMPixelWidth()
	{
		return sWidth;
	}
}
