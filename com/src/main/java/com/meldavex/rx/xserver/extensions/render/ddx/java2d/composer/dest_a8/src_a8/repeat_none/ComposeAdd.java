/*
 * Adds each 8-bit source alpha byte to the matching destination byte, saturating at 255, for a
 * source that is not repeated. The clip boxes are cut to the rectangle the source covers once
 * placed on the destination. Each row is then walked with a source index and a destination index
 * that advance together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeAdd implements IComposer
{
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		// With no clip, the whole drawable extent of the destination is composed.
		if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		// Shift negative source offsets onto the destination.
		if(srcX < 0) { dstX -= srcX; srcX = 0; }
		if(srcY < 0) { dstY -= srcY; srcY = 0; }
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// toDestX maps a source column to a destination column. Example: srcX=-3 and dstX=10
		// become srcX=0 and dstX=13, so toDestX=13 and source column 0 lands on destination column
		// 13.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		for(final Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Limit each box to the placed source rectangle. If the source spans columns 0 to 20
			// and toDestX=13, a box from 5 to 40 shrinks to 13 to 33. A box left with x1 >= x2
			// runs no iterations.
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

			for(int y=dy1; y<dy2; y++)
			{
				int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
				int dstix = y * dstStride + dx1;
				for(int x=dx1; x<dx2; x++)
				{
					final byte sv = srcRawStorage[srcix];
					final byte dv = dstRawStorage[dstix];

					// Example: 200 + 100 = 300, which is clamped to 255.
					int da = (sv & 0xff) + (dv & 0xff);
					if(da > 255) da = 255;
					dstRawStorage[dstix] = (byte)da;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
