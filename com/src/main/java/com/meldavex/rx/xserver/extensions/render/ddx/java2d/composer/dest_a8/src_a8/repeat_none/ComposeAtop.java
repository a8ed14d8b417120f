/*
 * Computes the atop operator on 8-bit alpha surfaces, Sa*Da + Da*(1-Sa), for an unrepeated source,
 * and writes the result back into the destination inside the clip. Boxes are limited to the placed
 * source rectangle, and rows are walked with paired source and destination indices.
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

/**
Da = Sa.Da + Da.(1-Sa)
*/
public class ComposeAtop implements IComposer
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

		if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		// Shift negative source offsets onto the destination.
		if(srcX < 0) { dstX -= srcX; srcX = 0; }
		if(srcY < 0) { dstY -= srcY; srcY = 0; }
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// toDestX and toDestY are the offsets from source coordinates to destination coordinates.
		// They are taken after negative source offsets have been folded into dstX and dstY.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		for(final Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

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

					// fa weights the source by the destination alpha, and fb weights the
					// destination by the source's transparency, both on a 0 to 255 scale.
					final int fa = dv & 0xff;
					final int fb = 255 - (sv & 0xff);
					// The two products sum to 255*Da, and adding 127 before dividing rounds to
					// nearest, so the stored value equals the old destination byte. Example:
					// sv=100 and dv=60 give 6000 + 9300 + 127 = 15427, and 15427/255 = 60.
					int da = (((sv & 0xff) * fa + ((dv & 0xff) * fb)) + 127)/255;
					if(da > 255) da = 255;
					dstRawStorage[dstix] = (byte)da;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
