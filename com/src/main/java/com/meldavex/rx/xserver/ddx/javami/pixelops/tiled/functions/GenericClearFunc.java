/*
 * Clears the bits inside the plane mask and keeps destination bits outside it; the source is
 * ignored.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericClearFunc extends BaseGenericFunc implements IGenericTiledCalculator
{
	public GenericClearFunc(final int pm)
	{
		super(pm);
	}

	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return (dstPixel & notpm);
	}
}
