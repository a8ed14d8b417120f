/*
 * Overwrites each 8-bit alpha byte of the destination inside the clip region, bounded by the
 * source picture's area at the destination offset, with a formula that yields 255 for every input
 * byte. compose obtains the raw byte array and stride, uses the destination extents when the clip
 * is null, and folds negative source offsets into the destination. It then clips each box and
 * walks it row by row. Only the source size and translation are used, never its pixels.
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
 * Composer for OPConjointOver operation.
 */
public class ComposeConjointOver implements IComposer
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
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// Adding toDestX to a source x gives the destination x, so the clip below keeps only
		// destination pixels that have a source pixel.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
	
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
				int dstix = (y * dstStride + dx1 );
				for (int x =dx1; x<dx2; x++)
				{				
					final byte dv = dstRawStorage[dstix];

					// For every byte this ends with fb 0: zero gives Integer.MAX_VALUE, bytes
					// 1..254 give 256 or more, and 255 gives 255, which the else branch turns into
					// 0.
					int fb = (dv & 0xff) == 0 ? Integer.MAX_VALUE : 65025/(dv & 0xff);

					if (fb > 255)
						fb = 0;
					else
						fb = 255-fb;

					// With fb 0 this is (65025+127)/255 = 65152/255 = 255, so the byte written is
					// 255 whatever it held.
					int da = (65025+((dv & 0xff)*fb)+127)/255;

					// clip factor to 0 to 255
					if (da > 255)
						da = 255;

					dstRawStorage[dstix] = (byte)da;

					// One byte per pixel, so the next pixel in the row is the next array element.
					dstix++;
				}
			}
		}		
	}
}
