/*
 * Clears every destination pixel inside the clip boxes to zero. Each box is first cut to the
 * rectangle the source picture covers once it is moved to the destination position. The source
 * picture supplies only its size and surface translation to that cut. Negative source origins are
 * folded into the destination origin before clipping, so the source-to-destination offset is kept.
 * The destination's int buffer is written in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOut implements IComposer
{
	/**
	 * Holds one int per pixel. Its row stride is taken as the image width, and its pixel (0,0)
	 * lines up with destination (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOut(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
	                    Region dstClipOnSurface, int srcX, int srcY, int dstX,
	                    int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		int dx1, dy1, dx2, dy2;

		// Default the clip to the whole drawable
		if (dstClipOnSurface == null)
		{
			// With no clip given, the drawable's extents are the only bound, so the source
			// rectangle alone limits what is written.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()); // Set to surface clip
		}

		// A negative source origin moves the destination origin by the same distance. srcX -3 with
		// dstX 10 becomes srcX 0 with dstX 13, so toDestX is 13 either way.
		if (srcX < 0)
		{
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}
		// Clip to src rectangle
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface)
		{
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();

			// Trims the box to the moved source area. With srcX 5, dstX 10, width 20 and no
			// translation, x runs from 10 to 25. A box left with x1 >= x2 or y1 >= y2 runs no
			// iterations and writes nothing.
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; y++)
			{
				// The index is in surface coordinates, with dstStride ints per row. Storing 0
				// clears all 32 bits of the pixel.
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix)
				{
					int mv = maskRawStorage[maskix];

					// Fa == 0
					// Fb == 0
					dstRawStorage[dstix] = 0;
				}
			}
		}
	}
}
