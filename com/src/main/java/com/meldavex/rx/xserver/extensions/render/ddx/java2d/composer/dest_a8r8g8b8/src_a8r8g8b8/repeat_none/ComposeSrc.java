/*
 * Copies ARGB source pixels straight into the destination array, replacing each covered
 * destination pixel including its alpha. compose normalises a negative source origin and walks
 * each destination clip box after cutting it to the source bounds. It then copies row by row using
 * the stride-based indices.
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

public class ComposeSrc implements IComposer
{

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// Moving a negative source origin to zero while shifting the destination keeps the offset
		// and skips columns before the source edge.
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
		// Boxes outside the mapped source become empty after the clamps below and copy nothing.
		for(Box box : dstClipOnSurface) 
		{
			// clip to intersection of dest-clip and source
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			if (dx1 < srcX + toDestX) {dx1 = srcX + toDestX;}
			if (dy1 < srcY + toDestY) {dy1 = srcY + toDestY;}
			if (dx2 > srcX2 + toDestX) {dx2 = srcX2 + toDestX;}
			if (dy2 > srcY2 + toDestY) {dy2 = srcY2 + toDestY;}
			
			// process the extents of this region box
			for(int y = dy1; y < dy2; y++)
			{
				// Strides are in int elements, so each row start is y times stride plus the
				// column.
				int srcix = ((y - toDestY) * srcStride) + dx1 - toDestX;
				int dstix = (y * dstStride) + dx1;
				for (int x = dx1; x < dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					// The whole 32-bit value is copied, so no channel arithmetic or clamping is
					// needed.
					dstRawStorage[dstix] = sv;
					srcix += 1;
					dstix += 1;
				}
			}
		}
	}

}
