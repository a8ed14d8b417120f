/*
 * Writes NOT(source XOR destination) under the plane mask, so masked bits become 1 where source
 * and destination agree; other destination bits stay as they are.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

public class GenericEquivFunc extends BaseGenericFunc implements IGenericTiledCalculator
{
	public GenericEquivFunc(final int pm)
	{
		super(pm);
	}

	@Override
	public int calcDest(final int dstPixel, final int srcPixel)
	{
		final int equiv = (~srcPixel ^ dstPixel);
		return (equiv & pm) | (dstPixel & notpm);
	}
}
