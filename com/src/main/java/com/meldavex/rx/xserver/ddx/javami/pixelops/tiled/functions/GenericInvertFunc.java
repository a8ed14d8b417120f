/*
 * Flips the destination bits inside the plane mask and leaves the rest as they are; the source is
 * not read.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericInvertFunc extends BaseGenericFunc implements IGenericTiledCalculator
{
	public GenericInvertFunc(final int pm)
	{
		super(pm);
	}

	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return (~dstPixel & pm) | (dstPixel & notpm);
	}
}
