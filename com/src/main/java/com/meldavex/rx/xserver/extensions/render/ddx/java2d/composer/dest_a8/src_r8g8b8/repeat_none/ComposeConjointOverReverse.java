/*
 * Fills each 8-bit alpha byte of the destination inside the clip region, bounded by the source
 * picture's area at the destination offset, with 255 minus the byte plus the byte itself, which is
 * 255. compose gets the raw byte array and stride, defaults a null clip to the destination
 * extents, and shifts negative source offsets onto the destination. It then clips each box and
 * updates it row by row. Source pixels are not read; the source only limits the area.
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
 * Composer for OPConjointOverReverse operation.
 */
public class ComposeConjointOverReverse implements IComposer
{
	
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// A negative srcX becomes 0 and the destination moves right by the same amount, e.g. srcX
		// -2, dstX 5 turns into srcX 0, dstX 7.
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
		// Exclusive source ends including the surface translation, e.g. width 40 with translation
		// 0 gives 40.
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
				// Start of row y in bytes, using the stride as the row length.
				int dstix = ((y * dstStride + dx1));
				for (int x =dx1; x<dx2; x++)
				{				
					final byte dv = dstRawStorage[dstix];

					// 255*v/255 equals v for 0..255, so fa becomes 255 minus the byte, e.g. 100
					// gives 155.
					int fa = 255*(dv & 0xff)/ 255;

					// clip factor to 0 to 255
					if (fa > 255)
						fa = 0;
					else
						fa = 255-fa;

					// fa plus the byte is 255 for every input, e.g. 155 + 100 = 255, so the clamp
					// below holds the value at 255.
					int da = fa+((dv & 0xff));

					// clip factor to 0 to 255
					if (da > 255)
						da = 255;

					dstRawStorage[dstix] = (byte)da;

					dstix++;
				}
			}
		}
	}
}
