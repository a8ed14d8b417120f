/*
 * Copies a run of int pixels into a byte surface as four bytes each, high byte first: a zero byte,
 * then bits 16–23, 8–15 and 0–7, so source bits 24–31 are dropped.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.depth24;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.NotNull;

public class IntToMSBByteCopyFuncNoPMDepth24Iterator extends TiledFunc implements ITiledPixelIterator
{
	@NotNull
	private final int[] rawSrc;
	@NotNull
	private final byte[] rawDst;

	public IntToMSBByteCopyFuncNoPMDepth24Iterator(final ISurfaceBuffer dstBuffer, final ISurfaceBuffer srcBuffer)
	{
		super(null);
		rawDst = (byte[])dstBuffer.getRawStorage();
		rawSrc = (int[])srcBuffer.getRawStorage();
	}

	@Override
	public void iterate(final int dstIndex, int srcIndex, int width)
	{
		// dstIndex counts pixels; shifting by 2 turns it into a byte offset.
		int offset = dstIndex << 2;
		int val;
		while (width-- > 0) {
			val = rawSrc[srcIndex++];
			// For example, val 0x00123456 is written as the bytes 00 12 34 56.
			rawDst[offset++] = 0;
			rawDst[offset++] = (byte)(val >> 16);
			rawDst[offset++] = (byte)(val >> 8);
			rawDst[offset++] = (byte)val;
		}
	}
}
