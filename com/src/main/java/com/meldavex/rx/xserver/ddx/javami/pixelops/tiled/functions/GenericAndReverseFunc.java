/*
 * Writes source AND (NOT destination) into the plane-mask bits; bits outside the mask keep the
 * destination.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericAndReverseFunc extends BaseGenericFunc implements IGenericTiledCalculator
{
	public GenericAndReverseFunc(final int pm)
	{
		super(pm);
	}

	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return ((srcPixel & ~dstPixel) & pm) | (dstPixel & notpm);
	}
}
