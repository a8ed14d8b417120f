/*
 * Returns NOT(source XOR destination): a bit is 1 wherever both inputs match.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericEquivFuncNoPM implements IGenericTiledCalculator
{
	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return ~srcPixel ^ dstPixel;
	}
}
