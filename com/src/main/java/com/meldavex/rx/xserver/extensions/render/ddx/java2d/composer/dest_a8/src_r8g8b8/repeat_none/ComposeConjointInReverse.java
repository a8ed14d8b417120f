/*
 * Applies a per-pixel alpha formula in place to the 8-bit destination bytes inside the clip
 * region, bounded by the source picture's size placed at the destination offset. compose gets the
 * raw byte array and stride, falls back to the destination drawable's extents for a null clip, and
 * folds negative source offsets into the destination. It then clips each box and updates it row by
 * row. Only the destination byte enters the formula; source pixels are not read.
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
 * Composer for OPConjointInReverse operation.
 */
public class ComposeConjointInReverse implements IComposer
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
				// Row start in bytes: the stride is the byte length of a row and each pixel is one
				// byte, so dstix then steps by one per x.
				int dstix = (y * dstStride + dx1 );
				for (int x =dx1; x<dx2; x++)
				{				
					final byte dv = dstRawStorage[dstix];

					// 65025 is 255*255. A zero byte takes Integer.MAX_VALUE instead of dividing,
					// and for any byte 1..255 the quotient is at least 255, so fb ends at 255.
					int fb = (dv & 0xff) == 0 ? Integer.MAX_VALUE : 65025/(dv & 0xff);

					if (fb > 255)
						fb = 255;

					// The +127 rounds the division; with fb 255 the result equals the byte read,
					// e.g. 100 gives (25500+127)/255 = 100.
					int da = (((dv & 0xff)*fb)+127)/255;

					dstRawStorage[dstix] = (byte)da;
					dstix++;
				}
			}
		}
	}
}
