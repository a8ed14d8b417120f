/*
 * Composites a one-bit source mask onto a 32-bit alpha-red-green-blue destination in place with
 * conjoint out factors, without repeating the source. Inside the clip trimmed to the source
 * extent, each pixel becomes alpha-only: 255 minus the old alpha under a set bit and 0 under a
 * clear bit. Red, green and blue are always written as 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointOut implements IComposer
{
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride() << 5;
		
		if (dstClipOnSurface == null) 
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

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

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Cull to source bounds
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
				
			// scan lines of the region
			for (int y = dy1; y < dy2; y++)
			{
				// srcix is a bit index into the packed mask: the source row (y - toDestY) times
				// the bits per row, plus the source column of dx1. Both indices then advance by
				// one per pixel.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int Sv, Dv;
				
				for (int x = dx1; x < dx2; x++)
				{
					Sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & (32-1)))) & 1;
					Dv = dstRawStorage[dstix];
		
					// fa is 255 minus 255*Da/Sa, and 0 when the bit is clear. For a set bit over
					// Da 90, fa is 165 and da is (255*165 + 127)/255 = 165; over Da 0 it is 255.
					int fa = ((Sv * 255) == 0) ? Integer.MAX_VALUE : (255 * (Dv >>> 24)) / (Sv * 255);
					fa = (fa > 255) ? 0 : 255 - fa;
					
					int da = (Sv * 255 * fa + 255/2) / 255;
					
					// Only alpha is written, so the previous colour is discarded.
					dstRawStorage[dstix] = (da << 24);

					srcix++;
					dstix++;
				}
			}
		}
	}
}
