/*
 * Copies a run of int pixels into a byte surface as four bytes each, low byte first: bits 0–7,
 * 8–15, 16–23, then a zero byte, so source bits 24–31 are dropped.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.depth24;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.NotNull;

public class IntToLSBByteCopyFuncNoPMDepth24Iterator extends TiledFunc implements ITiledPixelIterator
{
	@NotNull
	private final int[] rawSrc;
	@NotNull
	private final byte[] rawDst;

	public IntToLSBByteCopyFuncNoPMDepth24Iterator(final ISurfaceBuffer dstBuffer, final ISurfaceBuffer srcBuffer)
	{
		super(null);
		rawDst = (byte[])dstBuffer.getRawStorage();
		rawSrc = (int[])srcBuffer.getRawStorage();
	}

	@Override
	public void iterate(final int dstIndex, int srcIndex, int width)
	{
		// dstIndex counts pixels, so shifting left by 2 gives the byte offset; pixel 3 starts at
		// byte 12.
		int offset = dstIndex << 2;
		int val;
		while (width-- > 0) {
			val = rawSrc[srcIndex++];
			rawDst[offset++] = (byte)val;
			rawDst[offset++] = (byte)(val >> 8);
			rawDst[offset++] = (byte)(val >> 16);
			rawDst[offset++] = 0;
		}
	}
}
