/*
 * Multiplies each destination pixel's red, green and blue in place by the matching mask channel
 * (dest*mask per channel), without reading any source pixel. The source picture still limits where
 * this happens: each clip box is cut to the source rectangle shifted into destination space. The
 * mask is addressed relative to the destination origin, and results are stored with a zero top
 * byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtopReverse implements IComposer
{
	
	/**
	 * Component-alpha mask holding one packed int per pixel; the cast in compose requires an
	 * int-backed raster, and its width serves as the row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeAtopReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}
	
	
	/**
	 * Composes within the region <code>dstClipOnSurface</code> on the destination picture's surface, limited to the
	 * extent of the source picture.
	 */
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable(); 
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage [] = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null) 
		{
			// No clip given: use the whole drawable extents
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin moves the destination origin by the same amount, so the two
		// stay aligned; e.g. srcX=-3, dstX=10 becomes srcX=0, dstX=13.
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

		// The far source edge is its drawable size plus the surface translation.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) 
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Clamping to the source area mapped into destination space; a box wholly outside ends
			// with dx1 >= dx2 or dy1 >= dy2, and its loops run zero times.
			if (dx1 < srcX + toDestX) 
			{
				dx1 = srcX + toDestX;
			}
			
			if (dy1 < srcY + toDestY) 
			{
				dy1 = srcY + toDestY;
			}

			if (dx2 > srcX2 + toDestX) 
			{
				dx2 = srcX2 + toDestX;
			}

			if (dy2 > srcY2 + toDestY) 
			{
				dy2 = srcY2 + toDestY;
			}
			
			for (int y = dy1; y < dy2; y++) 
			{
				int dstix = y * dstStride + dx1;
				// The mask is indexed from (dstX, dstY), so mask pixel (0,0) lines up with the
				// first destination pixel.
				int maskix = (y - dstY)*maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++) 
				{
					int dv = dstRawStorage[dstix]; // no & 0xffffffff here
					int mv = maskRawStorage[maskix]; // no & 0xffffffff here
					
					int fbR = (mv >>> 16) & 0xff;
					int fbG = (mv >>> 8) & 0xff;
					int fbB = (mv)& 0xff;

					// co = dest*ma; the source does not contribute

					int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 0xff;
					// Adding 0x7f rounds the division by 255; e.g. 200 with mask 128 gives
					// (25600+127)/255 = 100. The product never passes 255, so no clamp is needed.
					int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
					int db = ((dv & 0xff) * fbB + 0x7f) / 0xff;

					
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
