/*
 * Writes into the a8r8g8b8 destination the sum of two weighted terms. The source is weighted by a
 * factor from the destination alpha and the mask, and the old destination by a factor from the
 * mask and the destination alpha. compose picks the clip (the drawable's extents when none is
 * passed) and shifts negative source coordinates onto the destination origin. It then clamps each
 * clip box to the source area in destination space. Source, destination and mask indices advance
 * together along each row, and each channel of the sum is capped at 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Disjoint XOR compositing of an a8r8g8b8 source onto an a8r8g8b8 destination with a component-alpha mask.
 */
public class ComposeDisjointXor implements IComposer
{
	/**
	 * Mask pixels are read through a DataBufferInt cast, so this image must be int-backed; its
	 * width is the row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointXor(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture,final Region dstClipOnSurface, int srcX,int srcY, int dstX, int dstY)
	{


		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
				
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// getData() copies the whole raster on each call.
		int[] maskRawStorage = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
		int maskStride = this.maskImage.getWidth();
		
		
		// Prepare the destination clip
        Region dstClip = dstClipOnSurface;
        if (dstClip == null)
        {
            dstClip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
		// Example: srcX = -4, dstX = 0 becomes srcX = 0, dstX = 4, keeping source column 0 on
		// destination column 4.
		if (srcX<0)
		{
			dstX -= srcX; // reduces the destinations X by the same amount the sources X is negative
			srcX = 0;
		}
		
		if (srcY<0)
		{
			dstY -= srcY; // reduces the destinations Y by the same amount the sources Y is negative
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		// These offsets map source to destination. The mask index below uses dstX, dstY instead,
		// which puts the mask's origin at the adjusted destination origin.
		int toDestX = dstX-srcX;
		int toDestY = dstY-srcY;
		
		
		for (Box box : dstClip)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// A box outside the source area ends with dx1 >= dx2 or dy1 >= dy2 and is skipped by
			// the loops.
			if (dx1< srcX+toDestX)
				dx1 = srcX+toDestX;
			if (dy1< srcY+toDestY)
				dy1 = srcY+toDestY;
			if (dx2 > srcX2+toDestX)
				dx2 = srcX2+toDestX;
			if (dy2 > srcY2+toDestY)
				dy2 = srcY2+toDestY;
			
			
			for (int y=dy1; y<dy2; y++)
			{

				int srcix  = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix  = y*dstStride+dx1;
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
					
				for (int x=dx1; x<dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];


					
					// Note that we use (255-A) instead of (1-A) when calculating disjoinFA and disjoinFB because we're probably using integer values instead of floats
					int faDivA = (mv>>>24);
					int faDivR = (mv>>>16)&0xff;
					int faDivG = (mv>>>8)&0xff;
					int faDivB = (mv)&0xff;
					// Source factor = 255*(255 - dst alpha)/mask channel, capped at 255; a zero
					// mask channel gives 255. An opaque destination makes it 0 for any non-zero
					// mask channel.
					int faA = ((faDivA==0) ? Integer.MAX_VALUE : (255 * (255-(dv>>>24)))/(faDivA) );
					int faR = ((faDivR==0) ? Integer.MAX_VALUE : (255 * (255-(dv>>>24)))/(faDivR) );
					int faG = ((faDivG==0) ? Integer.MAX_VALUE : (255 * (255-(dv>>>24)))/(faDivG) );
					int faB = ((faDivB==0) ? Integer.MAX_VALUE : (255 * (255-(dv>>>24)))/(faDivB) );
					if (faA>255) faA = 255;
					if (faR>255) faR = 255;
					if (faG>255) faG = 255;
					if (faB>255) faB = 255;

					int dvdiv = (dv>>>24);
					// Destination factor = 255*(255 - mask channel)/dst alpha, capped at 255; a
					// transparent destination gives 255. Both caps must precede the products
					// below, since MAX_VALUE times a channel would overflow.
					int fbA = (dvdiv==0 ? Integer.MAX_VALUE :  (255 * (255-(mv>>>24))) / dvdiv);
					int fbR = (dvdiv==0 ? Integer.MAX_VALUE :  (255 * (255-(mv>>>16&0xff))) / dvdiv);
					int fbG = (dvdiv==0 ? Integer.MAX_VALUE :  (255 * (255-(mv>>>8&0xff))) / dvdiv);
					int fbB = (dvdiv==0 ? Integer.MAX_VALUE :  (255 * (255-(mv&0xff))) / dvdiv);
					if (fbA>255) fbA = 255;
					if (fbR>255) fbR = 255;
					if (fbG>255) fbG = 255;
					if (fbB>255) fbB = 255;

					// Using 127 as a rounding offset for integer divide
					// Do not want to over run above 255
					int da = (((sv>>>24) * faA) + ((dv>>>24) * fbA) + 127) / 255;
					if (da>255) da=255;
					int dr = (((sv>>>16)&0xff) * faR + ((dv>>>16)&0xff) * fbR + 127) / 255;
					if (dr>255) dr=255;
					int dg = (((sv>>>8)&0xff) * faG + ((dv>>>8)&0xff) * fbG + 127) / 255;
					if (dg>255) dg=255;

					int db = (((sv)&0xff) * faB + ((dv)&0xff) * fbB + 127) / 255;
					if (db>255) db=255;
				

					// The caps above keep each channel inside its 8-bit field when packed.
					dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | (db);

					srcix++;
					dstix++;
					maskix++;
				}
			}
			
			
		}

	}

}
