/*
 * Composites a one-bit source mask onto a 32-bit alpha-red-green-blue destination in place with
 * conjoint in-reverse factors, without repeating the source. The mask only decides which
 * destination pixels survive inside the clip trimmed to the source extent. A pixel under a set bit
 * keeps all four channels, and one under a clear bit becomes 0. The exception is a pixel whose
 * alpha is already 0: its colour stays either way.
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

public class ComposeConjointInReverse implements IComposer
{
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The storage must be an int array holding one pixel per int; any other backing type makes
		// this cast throw ClassCastException.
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
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int Sv, Dv;
				
				for (int x = dx1; x < dx2; x++)
				{
					Sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & (32-1)))) & 1;
					Dv = dstRawStorage[dstix];
		
					// fb is min(255, 255*Sa/Da), or 255 when Da is 0. For Da 60 a set bit gives
					// 65025/60 = 1083, clamped to 255, so red 40 stays (40*255 + 127)/255 = 40. A
					// clear bit gives fb 0 and zeroes the pixel.
					int fb = ((Dv >>> 24) == 0) ? Integer.MAX_VALUE : (255 * (Sv * 255)) / (Dv >>> 24);
					if (fb > 255) fb = 255;
		
					// Only the destination term is used, so da never exceeds the old alpha and
					// needs no cap.
					int da = ((Dv >>> 24) * fb + 255/2) / 255;
					int dr = (((Dv >>> 16) & 0xFF) * fb + 255/2) / 255;
					int dg = (((Dv >>> 8)  & 0xFF) * fb + 255/2) / 255;
					int db = (((Dv >>> 0)  & 0xFF) * fb + 255/2) / 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db << 0);

					srcix++;
					dstix++;
				}
			}
		}
	}
}
