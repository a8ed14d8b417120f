/*
 * Writes source AND destination into the plane-mask bits and keeps destination bits outside the
 * mask.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericAndFunc extends BaseGenericFunc implements IGenericTiledCalculator
{
	public GenericAndFunc(final int pm)
	{
		super(pm);
	}

	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return ((srcPixel & dstPixel) & pm) | (dstPixel & notpm);
	}
}
