/*
 * Immutable carrier of one source-selection outcome. It holds the chosen bitmap entry, the
 * requested scalable values, the source's own values, the x and y factors and directions, and the
 * font path element holding the source. BestScale builds it and BitmapFontScaler reads it back
 * through the getters.
 */
package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.dix.font.entry.FontEntry;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathElement;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;

public class BestScaleResult
{
	private final FontEntry bestEntry;

	/**
	 * These are the requested values, not the source's. BestScale may already have rescaled them
	 * in place, and BitmapFontScaler fills in a zero width before scaling.
	 */
	private final FontScalable vals;
	private final FontScalable bestVals;
	/**
	 * When BestScale picks an unscaled match, bestX and bestY are 1.0 and the direction fields
	 * hold sdx divided by dx and sdy divided by dy.
	 */
	private final double bestX;
	private final double bestY;
	private final double bestXDirection;
	private final double bestYDirection;

	private final FontPathElement bestFPE;

	public BestScaleResult(FontEntry aBestEntry, FontScalable aScalableVals, FontScalable aBestVals, double aBestX, double aBestY, double aBestXDirection, double aBestYDirection, FontPathElement aBestFPE)
	{
		bestEntry = aBestEntry;
		vals = aScalableVals;
		bestVals = aBestVals;
		bestX = aBestX;
		bestY = aBestY;
		bestXDirection = aBestXDirection;
		bestYDirection = aBestYDirection;
		bestFPE = aBestFPE;
	}

	public FontEntry getBestEntry()
	{
		return bestEntry;
	}

	public FontScalable getVals()
	{
		return vals;
	}

	public FontScalable getBestVals()
	{
		return bestVals;
	}

	public double getBestX()
	{
		return bestX;
	}

	public double getBestY()
	{
		return bestY;
	}

	public double getBestXDirection()
	{
		return bestXDirection;
	}

	public double getBestYDirection()
	{
		return bestYDirection;
	}

	public FontPathElement getBestFPE()
	{
		return bestFPE;
	}
}
