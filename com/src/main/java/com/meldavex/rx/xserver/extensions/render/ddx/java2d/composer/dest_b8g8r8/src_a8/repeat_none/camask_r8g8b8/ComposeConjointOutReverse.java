/*
 * Reads three buffers in step: the int destination, the int mask image and the byte source alpha
 * plane, each at its own stride. Clip boxes are clamped to the source rectangle shifted by dstX -
 * srcX, and each pixel inside them is rewritten in place with its top byte cleared.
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

/**
 * Scales each destination channel by 255 minus the matching mask channel times the source alpha,
 * inside the clip and the clamped source extent.
 */
public class ComposeConjointOutReverse implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeConjointOutReverse(BufferedImage maskImage)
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
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
		{
			// Without a clip the whole destination drawable extent is used.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Moving a negative source origin to zero shifts the destination origin by the same
		// amount, so the source row and column computed below never go negative.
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
			
			// Clamping keeps x - toDestX between srcX and srcX2, the source width plus its
			// translation.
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
				// The mask is addressed relative to the adjusted destination origin, so mask pixel
				// (0,0) pairs with destination (dstX, dstY).
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
				for (int x = dx1 ; x < dx2 ; x++, dstix++, maskix++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

					int fbDiv = 0xff;					
					// fbDiv is 0xff, so the quotient equals the mask channel times the source alpha
					// and the factor is 255 - m: m = 64 gives 191.
					int fbR = (0xff*((sa * ((mv >>> 16)& 0xff) + 127) / 255))/fbDiv;
					// Rounding adds 127 before dividing: sa = 255 and m = 64 give 16447 / 255 =
					// 64.
					fbR = (fbR > 0xff) ? 0x00 : 0xff - fbR;
					
					
					int fbG = (0xff*((sa * ((mv >>> 8) & 0xff) + 127) / 255))/fbDiv;
					fbG = (fbG > 0xff) ? 0x00 : 0xff - fbG;	
					
					int fbB = (0xff*((sa * (mv & 0xff) + 127) / 255))/fbDiv;
					fbB= (fbB > 0xff) ? 0x00 : 0xff - fbB;
	
					// Mask bits 16-23 scale destination bits 0-7 and mask bits 0-7 scale bits
					// 16-23; with red byte 200 and factor 191, 38200 + 127 = 38327 and / 255 gives
					// 150.
					int dr = ((dv & 0xff)*fbR + 0x7f)/0xff;
					int dg = ((dv >>> 8 & 0xff)*fbG + 0x7f)/0xff;
					int db = ((dv >>> 16 & 0xff)*fbB + 0x7f)/0xff;
					
					// The rebuilt word holds only the three channel bytes, so bits 24-31 of the
					// destination become zero.
					dstRawStorage[dstix] = db << 16 | dg << 8 | dr; 
				}
			}
		}
	}

}
