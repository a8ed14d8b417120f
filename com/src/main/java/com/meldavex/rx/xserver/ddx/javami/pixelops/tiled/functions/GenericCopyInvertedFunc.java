/*
 * Writes the inverted source into the plane-mask bits and keeps destination bits outside the mask.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericCopyInvertedFunc extends BaseGenericFunc implements IGenericTiledCalculator
{
	public GenericCopyInvertedFunc(final int pm)
	{
		super(pm);
	}

	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return (~srcPixel & pm) | (dstPixel & notpm);
	}
}
