/*
 * Sets every bit in the plane mask and keeps destination bits outside it; the source is not used.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericSetFunc extends BaseGenericFunc implements IGenericTiledCalculator
{
	public GenericSetFunc(final int pm)
	{
		super(pm);
	}

	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return pm | (dstPixel & notpm);
	}
}
