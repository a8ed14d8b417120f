/*
 * Walks the clip boxes clamped to the shifted source rectangle, reads each destination and mask
 * pixel, and derives per-channel factors from the mask alone. Each destination pixel is then
 * written back from its own three low bytes, so the channels keep their values and bits 24-31
 * become zero. Source pixel values are never read; the source supplies only its size and
 * translation.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOverReverse implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeConjointOverReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip is replaced by a region over the destination drawable extent.
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Negative source origins move to zero and push the destination origin forward by the same
		// amount.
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
		
		// Offset from source coordinates to destination coordinates.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			if (dx1 < (srcX + toDestX))
			{
				dx1 = srcX + toDestX;
			}
			
			if (dy1 < (srcY + toDestY))
			{
				dy1 = srcY + toDestY;
			}
			
			if (dx2 > (srcX2 + toDestX))
			{
				dx2 = srcX2 + toDestX;
			}
			
			if (dy2 > (srcY2 + toDestY))
			{
				dy2 = srcY2 + toDestY;
			}
			for (int y = dy1; y < dy2; y++)
			{
				int dstix = y*dstStride + dx1;
				// Mask coordinates are taken relative to the adjusted destination origin.
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
				for (int x = dx1 ; x < dx2 ; x++, dstix++, maskix++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					// The shift binds tighter than the mask, so this is bits 16-23 of the mask
					// pixel.
					int faDivR = mv >>> 16& 0xff;
					int faDivG = mv >>> 8 & 0xff;
					int faDivB = mv & 0xff;


					// A zero mask channel maps to Integer.MAX_VALUE instead of dividing by zero;
					// otherwise m = 255 gives 255 and m = 128 gives 65025 / 128 = 508.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff*0xff/faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff*0xff/faDivG;					
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff*0xff/faDivB;
					
					// Quotients above 255 clamp to 0 and 255 becomes 0, so every mask value from 0
					// to 255 leaves a factor of 0.
					faR = (faR > 0xff) ? 0x00 : 0xff - faR;
					faG = (faG > 0xff) ? 0x00 : 0xff - faG;
					faB = (faB > 0xff) ? 0x00 : 0xff - faB;
					
	
					// Destination bits 0-7 hold the channel paired with mask bits 16-23.
					int dr = (dv & 0xff);
					int dg = (dv >>> 8 & 0xff);
					int db = (dv >>> 16 & 0xff);
					
					dstRawStorage[dstix] = db << 16 | dg << 8 | dr; 
				}
			}
		}
	}

}
