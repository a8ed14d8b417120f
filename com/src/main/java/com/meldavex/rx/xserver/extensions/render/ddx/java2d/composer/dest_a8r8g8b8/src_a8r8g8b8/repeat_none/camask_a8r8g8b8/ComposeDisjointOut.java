/*
 * Writes an a8r8g8b8 source, scaled per channel by a mask-derived factor, into the destination
 * buffer's raw int array. compose takes the destination clip (the drawable's extents when none is
 * passed) and moves negative source coordinates onto the destination origin. It then clamps each
 * clip box to the source area mapped into destination space. Each result channel is the source
 * channel times a factor built from the destination alpha and the matching mask channel. The old
 * destination colour channels are dropped.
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
 * Disjoint OUT compositing of an a8r8g8b8 source onto an a8r8g8b8 destination with a component-alpha mask.
 */
public class ComposeDisjointOut implements IComposer
{
	/**
	 * The mask must be backed by a DataBufferInt, or the cast in compose throws; its width is used
	 * as the row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointOut(BufferedImage maskImage)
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
		
		// BufferedImage.getData() returns a copy of the raster, so every call reads a fresh
		// snapshot of the mask.
		int[] maskRawStorage = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
		int maskStride = this.maskImage.getWidth();
		
		
		// Prepare the destination clip
        Region dstClip = dstClipOnSurface;
        if (dstClip == null)
        {
            dstClip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
		// Example: srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13, so source column 0 lands on
		// destination column 13.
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
		
		int toDestX = dstX-srcX;
		int toDestY = dstY-srcY;
		
		
		for (Box box : dstClip)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// A box lying outside the source area ends with dx1 >= dx2 or dy1 >= dy2, and the
			// loops below skip it.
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

				// The source index undoes the toDest offset, and the mask index is taken relative
				// to the adjusted dstX, dstY; all three indices then advance in step.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride+dx1;
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
					
				for (int x=dx1; x<dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					
					// Note that we use (255-A) instead of (1-A) when calculating disjoinFA because we're probably using integer values instead of floats
					int faDivA = (mv>>>24);
					int faDivR = (mv>>>16)&0xff;
					int faDivG = (mv>>>8)&0xff;
					int faDivB = (mv)&0xff;
					// Factor = 255*(255 - dst alpha)/mask channel, capped at 255; a zero mask
					// channel picks Integer.MAX_VALUE, which the cap turns into 255. Example: dst
					// alpha 128 with mask channel 255 gives 127.
					int faA = ((faDivA==0) ? Integer.MAX_VALUE : (255 * (255-(dv>>>24)))/(faDivA) );
					int faR = ((faDivR==0) ? Integer.MAX_VALUE : (255 * (255-(dv>>>24)))/(faDivR) );
					int faG = ((faDivG==0) ? Integer.MAX_VALUE : (255 * (255-(dv>>>24)))/(faDivG) );
					int faB = ((faDivB==0) ? Integer.MAX_VALUE : (255 * (255-(dv>>>24)))/(faDivB) );
					// Capping before the multiply below stops MAX_VALUE from overflowing.
					if (faA>255) faA = 255;
					if (faR>255) faR = 255;
					if (faG>255) faG = 255;
					if (faB>255) faB = 255;
					
					
					
					// Using 127 as a rounding offset for integer divide
					int da = ((sv>>>24) * faA + 127) / 255;
					// Example: source red 200 with factor 127 gives (25400 + 127) / 255 = 100.
					int dr = (((sv>>>16)&0xff) * faR + 127) / 255;
					int dg = (((sv>>>8)&0xff) * faG + 127) / 255;
					int db = (((sv)&0xff) * faB + 127) / 255;
				

					// Both operands are at most 255, so each channel fits its 8-bit field without
					// masking.
					dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | (db);

					
					srcix++;
					dstix++;
					maskix++;
				}
			}
			
			
		}

	}

}
