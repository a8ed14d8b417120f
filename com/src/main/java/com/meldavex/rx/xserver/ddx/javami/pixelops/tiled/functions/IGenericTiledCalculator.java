package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions;

/**
 * This defines a calculation for TiledFuncs that consist only of a straight bit calculation.
 * For example, OR, AND, NAND, etc.
 */
public interface IGenericTiledCalculator
{
	/**
	 * Arguments are destination first, then source; returns the new destination pixel.
	 */
	int calcDest(int dstPixel, int srcPixel);
}
