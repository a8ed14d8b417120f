/*
 * Rescales the a8r8g8b8 destination in place by a per-channel factor derived from the mask and the
 * destination's own alpha; source pixels are never read. The source picture only bounds the area.
 * compose clamps each clip box (the drawable's extents when none is passed) to the source size
 * plus its surface translation, mapped through dstX - srcX. The mask is indexed with its origin at
 * dstX, dstY, taken after negative source coordinates have been shifted onto the destination.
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
 * Disjoint OUT_REVERSE compositing onto an a8r8g8b8 destination with a component-alpha mask.
 */
public class ComposeDisjointOutReverse implements IComposer
{
	/**
	 * The mask must be DataBufferInt-backed for the cast in compose; its width serves as the row
	 * stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointOutReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture,final Region dstClipOnSurface, int srcX,int srcY, int dstX, int dstY)
	{

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// getData() copies the raster, so each call works on a snapshot of the mask.
		int[] maskRawStorage = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
		int maskStride = this.maskImage.getWidth();
		
		
		// Prepare the destination clip
        Region dstClip = dstClipOnSurface;
        if (dstClip == null)
        {
            dstClip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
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
		
		// Only the source's size and translation are used, to limit where the mask applies.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX-srcX;
		int toDestY = dstY-srcY;
		
		
		for (Box box : dstClip)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// An empty intersection leaves dx1 >= dx2 or dy1 >= dy2, and the box is skipped.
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

				int dstix = y*dstStride+dx1;
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
					
				for (int x=dx1; x<dx2; x++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// Note that we use (255-A) instead of (1-A) when calculating disjoinFB because we're probably using integer values instead of floats
					int dvdiv = (dv>>>24);
					// Factor = 255*(255 - mask channel)/dst alpha, capped at 255; a transparent
					// destination picks MAX_VALUE, which the cap makes 255. Example: dst alpha 200
					// with mask channel 100 gives 39525/200 = 197.
					int fbA = (dvdiv==0 ? Integer.MAX_VALUE :  (255 * (255-(mv>>>24))) / dvdiv);
					int fbR = (dvdiv==0 ? Integer.MAX_VALUE :  (255 * (255-(mv>>>16&0xff))) / dvdiv);
					int fbG = (dvdiv==0 ? Integer.MAX_VALUE :  (255 * (255-(mv>>>8&0xff))) / dvdiv);
					if (fbA>255) fbA = 255;
					if (fbR>255) fbR = 255;
					if (fbG>255) fbG = 255;

					// Blue must also be capped before the multiply below, or MAX_VALUE would
					// overflow.
					int fbB = (dvdiv==0 ? Integer.MAX_VALUE :  (255 * (255-(mv&0xff))) / dvdiv);
					if (fbB>255) fbB = 255;


					// Using 127 as a rounding offset for integer divide
					int da = ((dv>>>24) * fbA + 127) / 255;
					// Example: destination red 150 with factor 197 gives (29550 + 127) / 255 =
					// 116. A transparent destination keeps alpha 0, because 0 times any factor is
					// 0.
					int dr = (((dv>>>16)&0xff) * fbR + 127) / 255;
					int dg = (((dv>>>8)&0xff) * fbG + 127) / 255;
					int db = (((dv)&0xff) * fbB + 127) / 255;
				

					dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | (db);
					
					dstix++;
					maskix++;
				}
			}
			
			
		}

	}

}
