/*
 * Walks each box of the destination clip, or the whole destination drawable when no clip is given,
 * narrows it to the source picture's rectangle moved into destination space, and rewrites every
 * destination pixel inside from its own R, G and B bytes with the top byte left zero. The mask is
 * read in step with the destination, its origin placed at the adjusted dstX, dstY. Here the source
 * picture supplies only its width, height and surface translation.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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

public class ComposeSaturate implements IComposer
{
	/**
	 * Read as packed int pixels with a row stride equal to the image width.
	 */
	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		// get destination data
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// The cast needs the mask's raster to be backed by a DataBufferInt; any other buffer type
		// throws ClassCastException.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		// apply to entire destination surface if no clip
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// clip left, top
		if (srcX < 0)
		{
			// Moves the destination by the same amount the source start is clipped, e.g. srcX -3
			// and dstX 10 become srcX 0 and dstX 13.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		// get source picture translation on the underlying surface and calculate boundaries in surface coordinates
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Exclusive right edge of the source in surface coordinates: width plus translation.x.
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// distance between src and dst
		final int toDestX = dstX - srcX;
		// Adding these to a source coordinate gives the matching destination coordinate.
		final int toDestY = dstY - srcY;

		// priority of the clipping input
		// 1. dst picture clip w/ offset
		// 2. src picture

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// intersect with source picture w/ offset
			if (dx1 < (srcX + toDestX))
				dx1 = srcX + toDestX;
			// Example: srcX 0, translation.x 0, width 50, dstX 20 gives toDestX 20, so a box
			// spanning 0..100 shrinks to 20..70; a box wholly outside ends with dx2 <= dx1 and its
			// loops run zero times.
			if (dy1 < (srcY + toDestY))
				dy1 = srcY + toDestY;
			if (dx2 > (srcX2 + toDestX))
				dx2 = srcX2 + toDestX;
			if (dy2 > (srcY2 + toDestY))
				dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; ++y)
			{

				// initial indexes
				int dstix = y * dstStride + dx1;
				// The mask pixel for destination (dx1, y) sits at column dx1 - dstX and row y -
				// dstY.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; ++x)
				{
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					int faDivR = (mv >>> 16) & 0xff;
					int faDivG = (mv >>> 8) & 0xff;
					int faDivB = mv & 0xff;

					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0 / faDivR);
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0 / faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0 / faDivB);

					if (faR > 255)
						faR = 255;
					if (faG > 255)
						faG = 255;
					if (faB > 255)
						faB = 255;

					// Only the low three bytes are kept, so the packed value written below has its
					// top byte cleared.
					int dr = (dv >>> 16) & 0xff;
					int dg = (dv >>> 8) & 0xff;
					int db = dv & 0xff;

					// translate ARGB to BufferedImage RGB format
					dstRawStorage[dstix] =
							((dr) << 16) |
							((dg) << 8) |
							((db));

					++dstix;
					++maskix;
				}
			}
		}
	}
}
// EOF
