/*
 * Copies a run of 32-bit pixels from a byte buffer into an int surface, reading each int in the
 * byte order the server reports for images.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.depth24;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.protocol.Order;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.jetbrains.annotations.NotNull;

public class SliceToIntCopyFuncNoPMIterator extends TiledFunc implements ITiledPixelIterator
{
	private final IntBuffer rawSrc;
	@NotNull
	private final int[] rawDst;

	public SliceToIntCopyFuncNoPMIterator(@NotNull final ISurfaceBuffer dstBuffer, final ByteBuffer srcBuffer)
	{
		super(null);
		rawDst = (int[])dstBuffer.getRawStorage();
		// The order is set before asIntBuffer because the int view takes the buffer's order when
		// it is created; this also changes the order of the caller's buffer.
		srcBuffer.order(
		ServerImageFormats.instance.getImageByteOrder() == Order.MSBFirst ? ByteOrder.BIG_ENDIAN :
		ByteOrder.LITTLE_ENDIAN);
		rawSrc = srcBuffer.asIntBuffer();
	}

	@Override
	public void iterate(final int dstIndex, final int srcIndex, final int width)
	{
		// Absolute bulk get: srcIndex counts ints from the start of the view, and the view's
		// position does not move.
		rawSrc.get(srcIndex, rawDst, dstIndex, width);
	}
}
