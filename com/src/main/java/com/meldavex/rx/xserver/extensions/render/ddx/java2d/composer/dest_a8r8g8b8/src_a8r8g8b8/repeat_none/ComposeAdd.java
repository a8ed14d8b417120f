/*
 * Adds each a8r8g8b8 source pixel to the destination pixel under it, channel by channel, capping
 * each sum at 255 and writing straight into the destination surface's int array. compose reads
 * both raw buffers and turns the source point into a fixed offset to destination coordinates. It
 * then trims each box of the destination clip to the source's extent and walks the box row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeAdd implements IComposer
{

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY)
	{
		// Optimised case for when both src and dest pictures have no repeat
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The cast needs raw storage that is an int array with one packed pixel per element; any
		// other array type throws ClassCastException.
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
    	ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
				
		// Ensure point on source surface is not negative
		if (srcX < 0) { dstX -= srcX; srcX = 0; }
		// Moving the destination point by the same amount leaves toDestX and toDestY unchanged but
		// raises the clamp start. With srcX -3 and dstX 10, dstX becomes 13, so destination
		// columns 10 to 12, which would map to source columns below zero, are skipped.
		if (srcY < 0) { dstY -= srcY; srcY = 0; }
		
		// Get surface offsets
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
			
			// Bind drawing area to source picture extents
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			
			// A box wholly outside the source extent ends with dy1 >= dy2 or dx1 >= dx2, so its
			// loops run no times.
			for (int y = dy1; y <  dy2; ++y)
			{
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				
				for (int x = dx1; x < dx2; ++x)
				{
					int da;
					int dr;
					int dg;
					int db;
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					// Each channel sum can reach 510, so it is capped; alpha 200 plus alpha 100
					// gives 300 and stores 255.
					da = (sv >>> 24) + (dv >>> 24);	if (da > 255) da = 255;
					dr = ((sv >>> 16) & 0xFF)  + ((dv >>> 16)  & 0xFF);	if (dr > 255) dr = 255;
					dg = ((sv >>> 8) & 0xFF)   + ((dv >>> 8)   & 0xFF);	if (dg > 255) dg = 255;
					db = (sv & 0xFF) + (dv & 0xFF); if (db > 255) db = 255;
					
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);

					// Advance to next pixel
					dstix++;
					srcix++;
				}
			}
		}
	}

}
