/*
 * Returns the source unchanged, ignoring the destination, with no plane mask.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericCopyFuncNoPM implements IGenericTiledCalculator
{
	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return srcPixel;
	}
}
