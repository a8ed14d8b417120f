/*
 * Removes from each destination pixel, in place, the part covered by a per-channel ARGB mask
 * image, without reading the source picture's pixels. compose turns a null clip into the
 * destination extents, folds negative source offsets into the destination offset, and clips each
 * box to the source picture's size in destination coordinates. Each channel is scaled by 255 minus
 * the capped ratio of its mask component to destination alpha. As a result, a mask component of
 * zero leaves a channel as it was, while a mask component at or above the destination alpha clears
 * it.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointOutReverse implements IComposer
{
	/**
	 * Per-channel mask indexed from the adjusted destination origin, with its width as row stride;
	 * its buffer must be int-backed for the cast to succeed.
	 */
	private final BufferedImage maskImage;
	
	public ComposeConjointOutReverse(BufferedImage aMaskImage)
	{
		this.maskImage = aMaskImage;
	}
	
	@Override
	public void compose(Picture aSrcPicture, Picture aDstPicture,
			Region aDstClipOnSurface, int aSrcX, int aSrcY, int aDstX, int aDstY)
	{
		IDDXDrawable surfaceOwner = aDstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int  dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage =  ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (aDstClipOnSurface == null)
		{
			aDstClipOnSurface = RegionFactory.getInstance().createRegion(aDstPicture.getDrawable().getDrawableExtents());
		}
		
		
		// Negative source offsets move the destination start by the same amount, so the work
		// begins at source row and column 0.
		if (aSrcX < 0)
		{
			aDstX -= aSrcX;
			aSrcX = 0;
		}
		if (aSrcY < 0)
		{
			aDstY -= aSrcY;
			aSrcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(aSrcPicture);
		int srcX2 = aSrcPicture.getDrawable().getWidth()+translation.x;
		int srcY2 = aSrcPicture.getDrawable().getHeight()+translation.y;
		
		int toDestX = aDstX-aSrcX;
		int toDestY = aDstY-aSrcY;

		
		for (Box box : aDstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// clip the box to the source area, in destination coordinates
			if (dx1 < aSrcX + toDestX)
			{
				dx1 = aSrcX + toDestX;
			}
			if (dy1 < aSrcY + toDestY)
			{
				dy1 = aSrcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX)
			{
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY)
			{
				dy2 = srcY2 + toDestY;
			}
			// A box outside the source area ends with an empty range, so no pixel in it changes.
			for (int y = dy1; y < dy2; y++)
			{
				int dstix = y * dstStride + dx1;
				// Mask column 0 lines up with the adjusted destination start.
				int maskix = (y-aDstY) * maskStride + (dx1 - aDstX);
				
				for (int x = dx1; x < dx2; x++)
				{


					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

				
					// per-channel dest factor: 1 - min(1, mask component / dest alpha)
					int fbDiv = dv>>>24;
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (mv>>>24))/fbDiv;
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * ((mv>>>16)&0xff))/fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * ((mv>>>8)&0xff))/fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (mv&0xff))/fbDiv;

					
					// A zero destination alpha makes every factor 0 and clears the pixel. A zero
					// mask component gives ratio 0 and factor 255, leaving that channel unchanged,
					// since (c*255+127)/255 = c.
					fbA = (fbA > 255) ? 0 : 255-fbA;
					fbR = (fbR > 255) ? 0 : 255-fbR;
					fbG = (fbG > 255) ? 0 : 255-fbG;
					fbB = (fbB > 255) ? 0 : 255-fbB;

					// Example: dest alpha 200 and mask alpha 100 give ratio 127, factor 128 and
					// alpha (200*128+127)/255 = 100.
					int da = ((dv>>>24)*fbA)+127;
					da/=255;
					int dr = ((dv>>>16)&0xff)*fbR+127;
					dr/=255;
					int dg = ((dv>>>8)&0xff)*fbG+127;
					dg/=255;
					int db = (dv&0xff)*fbB+127;
					db/=255;
					
					// Each channel is at most 255, so packing cannot spill into a neighbouring
					// byte.
					dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
					
					dstix++;
					maskix++;
				}
				
			}
		
		}
	}

}
