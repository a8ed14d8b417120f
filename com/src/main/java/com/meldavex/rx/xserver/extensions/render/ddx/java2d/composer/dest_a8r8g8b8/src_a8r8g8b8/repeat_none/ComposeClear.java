/*
 * Sets to zero every destination pixel that lies both in the destination clip and in the rectangle
 * the source picture would cover, writing straight into the destination's int array. The source's
 * pixels are never read. Only the source's size, its surface translation and the offset between
 * the two points decide which pixels are cleared, box by box.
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

public class ComposeClear implements IComposer
{

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY)
	{
		// Optimised case for when both src and dest pictures have no repeat
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
				
		// Ensure point on source surface is not negative
		if (srcX < 0) { dstX -= srcX; srcX = 0; }
		if (srcY < 0) { dstY -= srcY; srcY = 0; }
		
		// Get surface offsets
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		// Even though no source pixel is read, the clear area is still clamped to the source's
		// width and height, so a small source clears only its own footprint.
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
			
			for (int y = dy1; y <  dy2; ++y)
			{
				// Stride counts ints, one per pixel, so this is column dx1 of row y; writing 0
				// sets alpha and all three colours to zero.
				int dstix = y * dstStride + dx1;
				
				for (int x = dx1; x < dx2; ++x)
				{
					// Clear pixel
					dstRawStorage[dstix] = 0;
	
					// Advance to next pixel
					dstix++;
				}
			}
		}
	}

}
