/*
 * Composites a 32-bit ARGB source over an ARGB destination in place, using result = source +
 * destination * (1 - source alpha) per channel. compose reads both surfaces' raw int storage and
 * normalises a negative source origin. For each destination clip box, cut to the source bounds, it
 * blends row by row, clamps each channel to 8 bits and repacks the pixel.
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

public class ComposeOver implements IComposer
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
		
		// A null clip means the full destination drawable extents.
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
		// The exclusive right and bottom edges of the source are its drawable size offset by its
		// surface translation.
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
			if (dx1 < srcX + toDestX) {dx1 = srcX + toDestX;}
			if (dy1 < srcY + toDestY) {dy1 = srcY + toDestY;}
			if (dx2 > srcX2 + toDestX) {dx2 = srcX2 + toDestX;}
			if (dy2 > srcY2 + toDestY) {dy2 = srcY2 + toDestY;}
			
			// process the extents of this region box
			for(int y = dy1; y < dy2; y++)
			{
				// Both arrays are row-major with strides in int elements; the source index is the
				// destination position minus the toDest offset.
				int srcix = ((y - toDestY) * srcStride) + dx1 - toDestX;
				int dstix = (y * dstStride) + dx1;
				for (int x = dx1; x < dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					// Source red 100 at alpha 128 over destination red 200 gives fb 127 and (25500
					// + 25400 + 127) / 255 = 200.
					int fb = 255 - (sv >>> 24); // na factor
					int da = ((255 * (sv >>> 24)) + ((dv >>> 24) * fb) + 127) / 255;
					// The clamp stops a channel above 255 from spilling into the neighbouring byte
					// when packed. For example, source channel 255 with alpha 0 over destination
					// 255 sums to 510 before clamping.
					if (da > 255)
					{
						da = 255;
					}
					int dr = ((255 * ((sv >>> 16) & 0xff)) + (((dv >>> 16) & 0xff) * fb) + 127) / 255;
					if (dr > 255)
					{
						dr = 255;
					}
					int dg = ((255 * ((sv >>> 8) & 0xff)) + (((dv >>> 8) & 0xff) * fb) + 127) / 255;
					if (dg > 255)
					{
						dg = 255;
					}
					int db = ((255 * ((sv >>> 0) & 0xff)) + (((dv >>> 0) & 0xff) * fb) + 127) / 255;
					if (db > 255)
					{
						db = 255;
					}
				
					// Alpha, red, green and blue are reassembled into their byte positions and
					// written over the destination pixel.
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);

					srcix += 1;
					dstix += 1;
				}
			}
		}
	}
}
