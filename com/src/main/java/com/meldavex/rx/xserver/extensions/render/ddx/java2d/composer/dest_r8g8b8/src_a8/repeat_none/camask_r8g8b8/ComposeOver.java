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

/**
 * Multiplies each destination channel by 255 minus the source alpha times the matching mask
 * channel. The source picture gives the source alpha and limits the area.
 */
public class ComposeOver implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeOver(BufferedImage maskImage)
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

		// This only works if the mask image stores int pixels; otherwise the cast throws
		// ClassCastException.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The mask stride is the image width, so its rows must be stored without padding.
		final int maskStride = maskImage.getWidth();

		// apply to entire destination surface if no clip
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// clip left, top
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

		// get source picture translation on the underlying surface and calculate boundaries in surface coordinates
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Right edge in surface coordinates, e.g. width 100 at translation.x 20 gives 120.
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// distance between src and dst
		final int toDestX = dstX - srcX;
		// Adding this offset maps a source coordinate to a destination one, e.g. srcX 5 with dstX
		// 30 gives 25.
		final int toDestY = dstY - srcY;

		// priority of the clipping input
		// 1. dst picture clip w/ offset
		// 2. src picture

		// The source is one byte per pixel.
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		for (Box box : dstClipOnSurface)
		{
			// After clamping, a box may be empty (dx1 >= dx2 or dy1 >= dy2), and then the loops do
			// nothing.
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// intersect with source picture w/ offset
			if (dx1 < (srcX + toDestX))
				dx1 = srcX + toDestX;
			if (dy1 < (srcY + toDestY))
				dy1 = srcY + toDestY;
			if (dx2 > (srcX2 + toDestX))
				dx2 = srcX2 + toDestX;
			if (dy2 > (srcY2 + toDestY))
				dy2 = srcY2 + toDestY;

			// Box coordinates index the surface buffer directly, so boxes must lie inside it.
			for (int y = dy1; y < dy2; ++y)
			{

				// initial indexes
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; ++x)
				{
					final int dv = dstRawStorage[dstix];
					// Source alpha; it scales each mask channel below (x*y/255).
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
					int mv = maskRawStorage[maskix];
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

					int fbR = 255 - ((mv >>> 16) & 0xff);
					int fbG = 255 - ((mv >>> 8) & 0xff);
					int fbB = 255 - (mv & 0xff);

					// Rounds to nearest. The largest case is 255 * 255 + 127 = 65152, and 65152 /
					// 255 = 255, so the value fits in 8 bits.
					int dr = (((((dv >>> 16) & 0xff) * fbR) + 127) / 255);
					int dg = (((((dv >>> 8) & 0xff) * fbG) + 127) / 255);
					int db = ((((dv & 0xff) * fbB) + 127) / 255);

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
