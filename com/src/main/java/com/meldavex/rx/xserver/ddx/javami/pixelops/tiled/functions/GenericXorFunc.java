/*
 * Writes source XOR destination into the plane-mask bits; with pm zero the destination is returned
 * unchanged.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericXorFunc extends BaseGenericFunc implements IGenericTiledCalculator
{
	public GenericXorFunc(final int pm)
	{
		super(pm);
	}

	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		final int xor = (srcPixel ^ dstPixel);
		return (xor & pm) | (dstPixel & notpm);
	}
}
