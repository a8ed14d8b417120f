/*
 * Returns the bitwise complement of the destination; the source is ignored.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericInvertFuncNoPM implements IGenericTiledCalculator
{
	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return ~dstPixel;
	}
}
