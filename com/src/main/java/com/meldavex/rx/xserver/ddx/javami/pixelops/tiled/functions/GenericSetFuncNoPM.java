/*
 * Returns all 32 bits set for every pixel and ignores both inputs.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericSetFuncNoPM implements IGenericTiledCalculator
{
	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return 0xFFFFFFFF;
	}
}
