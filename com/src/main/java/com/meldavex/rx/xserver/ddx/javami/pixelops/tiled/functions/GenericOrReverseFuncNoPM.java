/*
 * Returns source OR (NOT destination) over all 32 bits, with no plane mask.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericOrReverseFuncNoPM implements IGenericTiledCalculator
{
	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return srcPixel | ~dstPixel;
	}
}
