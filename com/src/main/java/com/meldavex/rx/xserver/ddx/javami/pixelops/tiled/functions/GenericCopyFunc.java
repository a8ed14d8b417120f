/*
 * Takes source bits under the plane mask and destination bits elsewhere; pm 0xFF00, src 0x1234 and
 * dst 0xABCD give 0x12CD.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericCopyFunc extends BaseGenericFunc implements IGenericTiledCalculator
{
	public GenericCopyFunc(final int pm)
	{
		super(pm);
	}

	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		return (srcPixel & pm) | (dstPixel & notpm);
	}
}
