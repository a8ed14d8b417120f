/*
 * Writes each 8-bit alpha byte of the destination inside the clip region, bounded by the source
 * picture's area at the destination offset, as 255 minus its old value. It does so through two
 * factors: fa, the complement of the byte, and fb, which comes to 0 for every byte. compose
 * fetches the raw array and stride, uses the destination extents for a null clip, and folds
 * negative source offsets into the destination. It then clips each box and walks it row by row.
 * Source pixels are never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none;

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
 * Composer for OPConjointXor operation.
 */
public class ComposeConjointXor implements IComposer
{
	
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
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
					
		// translate, in case some part of source area is outside of source picture.
		// normally, the translation will be 0
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Exclusive source right and bottom edges after the surface translation; boxes are cut at
		// these edges mapped to the destination.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// clip the box to the source area mapped onto the destination
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y =dy1; y<dy2; y++)
			{
				// Index of the first pixel of row y, one byte per pixel and dstStride bytes per
				// row.
				int dstix = ((y * dstStride + dx1 ));
				for (int x =dx1; x<dx2; x++)
				{				
					final byte dv = dstRawStorage[dstix];

					// Since 255*v/255 is v, fa ends as 255 minus the byte.
					int fa = 255*(dv & 0xff)/ 255;

					// clip factor to 0 to 255
					if (fa > 255)
						fa = 0;
					else
						fa = 255-fa;

					// Zero takes Integer.MAX_VALUE instead of dividing; bytes 1..254 give 256 or
					// more and 255 gives 255, so after the next step fb is 0 for every byte.
					int fb = (dv & 0xff) == 0 ? Integer.MAX_VALUE : 65025/(dv & 0xff);

					// clip factor to 0 to 255
					if (fb > 255)
						fb = 0;
					else
						fb = 255-fb;

					// With fb 0 and +127 for rounding this reduces to fa, e.g. byte 100 gives fa
					// 155 and (39525+127)/255 = 155.
					int da = (255*fa+(dv & 0xff)*fb+127)/255;

					// clip factor to 0 to 255
					if (da > 255)
						da = 255;

					dstRawStorage[dstix] = (byte)da;

					// Advance to the next one-byte pixel in the row.
					dstix++;
				}
			}
		}
	}
}
