/*
 * Composites a one-bit source mask onto a 32-bit alpha-red-green-blue destination in place with
 * conjoint atop factors, without repeating the source. compose reads both buffers' raw int arrays
 * and moves a negative source origin onto the destination. It then trims each box of the
 * destination clip to the source extent and updates every covered pixel row by row. Each mask bit
 * counts as source alpha 0 or 255 with no colour, so only the destination's own channels are
 * scaled.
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

public class ComposeConjointAtop implements IComposer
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
			// A negative source origin is pushed onto the destination so source indexing starts at
			// 0: srcX -3 with dstX 10 becomes srcX 0 and dstX 13, which skips the first three
			// requested columns.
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
					Sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 1;
					Dv = dstRawStorage[dstix];
					
					// fa is min(255, 255*Da/Sa), or 255 when the bit is clear; fb is 255 minus
					// 255*Sa/Da, or 0 when that ratio passes 255 or Da is 0. For example, a set
					// bit over alpha 128 gives fa 128 and a ratio of 508, so fb is 0 and the pixel
					// becomes alpha 128 with black colour. A clear bit gives fb 255 and leaves the
					// pixel as it was.
					int fa = (Sv * 255 == 0) ? Integer.MAX_VALUE : (255 * (Dv >>> 24)) / (Sv * 255);
					if (fa > 255) fa = 255;
		
					int fb = ((Dv >>> 24) == 0) ? Integer.MAX_VALUE : (255 * (Sv * 255)) / (Dv >>> 24);
					fb = (fb > 255) ? 0 : 255 - fb;
					
					// Adding 255/2 before dividing by 255 rounds to nearest instead of truncating;
					// the result is then capped at 255.
					int da = (Sv * 255 * fa + (Dv >>> 24) * fb + 255/2) / 255;
					
					if (da > 255) da = 255;
					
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
