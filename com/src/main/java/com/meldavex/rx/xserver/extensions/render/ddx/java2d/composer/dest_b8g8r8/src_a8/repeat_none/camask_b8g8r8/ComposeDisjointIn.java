/*
 * Sets to 0 each destination int pixel where the clip region overlaps the source picture's
 * rectangle placed at dstX, dstY. The compose method replaces a null clip with the whole drawable
 * and folds negative source offsets into the destination offset. It then clamps each clip box and
 * walks its rows, moving the destination index and the mask index in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_b8g8r8;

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
 * OPERATION: PDF_DISJOINT_IN
 * SRC: A*_
 * MAS: CA*
 * DST: BA
 *
 * <code>FUNCTION PDF_DISJOINT_IN( SA, SRC, CA, MAS, DA, DST)
 * {
 *     result = SRC * min(1, faDstR / faSrc) * min(1, DA/SA) * MAS +
 *              SRC * max(0, SA - DA) * 255 * (1 - MAS) +
 *              0
 *  }</code>
 * <p/>
 * Source and mask ARGB bytes order is as java's BufferedImage ARGB.
 * Destination ARGB bytes order is as java's BufferedImage BGR.
 */
public class ComposeDisjointIn implements IComposer
{
	/**
	 * The mask's int pixels are indexed relative to dstX, dstY, and its width serves as its row
	 * stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		int mv;

		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source offset moves the destination start by the same amount so source reads
		// begin at 0; for example srcX -3 and dstX 10 become srcX 0 and dstX 13.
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

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// toDestX and toDestY map source coordinates to destination coordinates, and srcX2 and
		// srcY2 include the surface translation.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// A box wholly outside the source rectangle ends with dx1 >= dx2 or dy1 >= dy2, so the
			// loops below skip it.
			if (dx1 < srcX + toDestX)
			{
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY)
			{
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX)
			{
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY)
			{
				dy2 = srcY2 + toDestY;
			}

			for (int y = dy1; y < dy2; y++)
			{
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++)
				{
					mv = maskRawStorage[maskix];

					// Every channel and the top byte become 0, whatever the mask value is.
					dstRawStorage[dstix] = 0;

					dstix++;
					maskix++;

				}
			}
		}//DstClip

	}
}
