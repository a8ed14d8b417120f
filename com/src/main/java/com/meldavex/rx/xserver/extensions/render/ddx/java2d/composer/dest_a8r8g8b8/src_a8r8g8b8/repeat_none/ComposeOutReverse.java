/*
 * Applies the Porter-Duff OutReverse operator to 32-bit ARGB pixel arrays. Every destination
 * channel is scaled by the inverse of the source alpha, so the destination fades where the source
 * is opaque. compose reads both surfaces' raw int storage and intersects each destination clip box
 * with the source bounds mapped into destination space. It then rewrites the destination pixels in
 * place; source colour channels are never read.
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

public class ComposeOutReverse implements IComposer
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
		
		// With no clip given, the whole destination drawable's extents become the region to
		// composite.
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// A negative source origin is moved to zero and the destination origin is shifted by the
		// same amount. The offset toDestX stays the same, but pixels left of the source edge are
		// skipped; for example srcX -3 and dstX 10 become srcX 0 and dstX 13.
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
		for(Box box : dstClipOnSurface) 
		{
			// clip to intersection of dest-clip and source
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			// Each box is narrowed to the source rectangle in destination space. A box lying
			// wholly outside ends with dx1 >= dx2 or dy1 >= dy2, and the loops below then do
			// nothing.
			if (dx1 < srcX + toDestX) {dx1 = srcX + toDestX;}
			if (dy1 < srcY + toDestY) {dy1 = srcY + toDestY;}
			if (dx2 > srcX2 + toDestX) {dx2 = srcX2 + toDestX;}
			if (dy2 > srcY2 + toDestY) {dy2 = srcY2 + toDestY;}
			
			// process the extents of this region box
			for(int y = dy1; y < dy2; y++)
			{
				// Strides count int elements, so a row starts at y times stride plus x; both
				// indices then step one pixel along the row.
				int srcix = ((y - toDestY) * srcStride) + dx1 - toDestX;
				int dstix = (y * dstStride) + dx1;
				for (int x = dx1; x < dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					// Pixels hold alpha in bits 24-31, with red, green and blue below it; >>>
					// keeps the alpha unsigned. Adding 127 before dividing by 255 rounds:
					// destination red 200 with source alpha 128 gives fb 127 and (25400 + 127) /
					// 255 = 100.
					int fb = 255 - (sv >>> 24); // na factor
					int da = (((dv >>> 24) * fb) + 127) / 255;
					int dr = ((((dv >>> 16) & 0xff) * fb) + 127) / 255;
					int dg = ((((dv >>> 8) & 0xff) * fb) + 127) / 255;
					int db = (((dv & 0xff) * fb) + 127) / 255;
				
					// Each channel is at most 255 * 255 / 255, so no clamp is needed before
					// packing.
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);

					srcix += 1;
					dstix += 1;
				}
			}
		}
	}

}
