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

/**
 * Multiplies each destination channel by 255 minus the matching mask channel times the source
 * alpha. The arithmetic matches ComposeConjointOutReverse, and only the source alpha is read.
 */
public class ComposeConjointOver implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeConjointOver(BufferedImage maskImage)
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
		
		// getData() returns a copy of the mask, taken once per call. The cast fails unless the
		// image is backed by DataBufferInt.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
		{
			// Without a clip, the full drawable extent is used.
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
		
		// Offset from source coordinates to destination coordinates.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Clamp the box to the source rectangle in destination space. A box outside it leaves
			// dx1 >= dx2, and no pixels change.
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
				// Mask coordinates are relative to (dstX, dstY) after the negative-source shift.
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
				for (int x = dx1 ; x < dx2 ; x++, dstix++, maskix++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
					
					// With fbDiv equal to 0xff, the quotient is the mask channel times the source
					// alpha, 0 to 255, so the factor is 255 - m: m = 0 keeps the channel and m =
					// 255 clears it.
					int fbDiv = 0xff;					
					int fbR = (0xff*((sa * ((mv >>> 16)& 0xff) + 127) / 255))/fbDiv;
					
					if (fbR > 0xff)
					{
						fbR = 0x00;
					}
					else
					{
						fbR = 0xff - fbR;
					}
					
					int fbG = (0xff*((sa * ((mv >>> 8) & 0xff) + 127) / 255))/fbDiv;
					
					if (fbG > 0xff)
					{
						fbG = 0x00;
					}
					else
					{
						fbG = 0xff - fbG;	
					}
					
					int fbB = (0xff*((sa * (mv & 0xff) + 127) / 255))/fbDiv;
					
					if (fbB > 0xff)
					{
						fbB = 0x00;
					}
					else
					{
						fbB = 0xff - fbB;
					}
					
	
					// Rounded product (opaque source): 100 * 128 + 127 = 12927, and / 255 gives 50.
					// Destination bits 0-7 pair with mask bits 16-23.
					int dr = ((dv & 0xff)*fbR + 0x7f)/0xff;
					int dg = ((dv >>> 8 & 0xff)*fbG + 0x7f)/0xff;
					int db = ((dv >>> 16 & 0xff)*fbB + 0x7f)/0xff;
					
					// Bits 24-31 are written as zero.
					dstRawStorage[dstix] = db << 16 | dg << 8 | dr; 
				}
			}
		}
	}


}
