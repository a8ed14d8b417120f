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

/**
 * Writes src*mask + dest*(1 - mask) per channel into the destination surface. The mask alpha byte
 * is never read, and each stored pixel has a zero top byte.
 */
public class ComposeAtop implements IComposer
{
	
	private final BufferedImage maskImage;

	
	public ComposeAtop(BufferedImage maskImage)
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
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage [] = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int srcRawStorage [] = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null) 
		{
			// No clip given: use the whole drawable extents
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin moves the destination origin by the same amount, so toDestX is
		// unchanged and source indices never drop below zero. For example, srcX -3 with dstX 10
		// becomes 0 and 13, giving an offset of 13 either way.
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
		
		// A destination coordinate is the source coordinate plus toDest. Each clip box is cut to
		// the source rectangle expressed in destination space.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) 
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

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
				int srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// The mask is addressed from the adjusted destination origin, with one mask row
				// every maskStride ints, which is the image width.
				int maskix = (y - dstY)*maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++) 
				{
					int sv = srcRawStorage[srcix]; // no & 0xffffffff here
					int dv = dstRawStorage[dstix]; // no & 0xffffffff here
					int mv = maskRawStorage[maskix]; // no & 0xffffffff here
					
					int fbR = 0xff - ((mv >>> 16) & 0xff);
					int fbG = 0xff - ((mv >>> 8) & 0xff);
					int fbB = 0xff - ((mv)& 0xff);
					
					
					
					// co = src*ma + dest*(1-ma); the source is b8g8r8, so its low byte is red
					int dr = ((((mv >>> 16) & 0xff) * ((sv) & 0xff)) + (((dv >>> 16) & 0xff) * fbR) + 0x7f) / 0xff;
					// The two weights add up to 255, so the clamp only guards the sum.
					if (dr > 255) dr = 255;
					int dg = ((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff)) + (((dv >>> 8) & 0xff) * fbG) + 0x7f) / 0xff;
					if (dg > 255) dg = 255;
					int db = (((mv & 0xff) * ((sv >>> 16) & 0xff)) + ((dv & 0xff) * fbB) + 0x7f) / 0xff;
					if (db > 255) db = 255;

					
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
