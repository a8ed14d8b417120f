/*
 * Blends an 8-bit alpha source surface into an 8-bit alpha destination surface in place, one byte
 * per pixel. compose takes each box of the destination clip region, or the destination's whole
 * extents when the region is null, and trims it to the area the translated source covers. It then
 * walks each row with three indices that step together, into the source bytes, the destination
 * bytes and the mask's int pixels. Each destination byte becomes source times destination alpha
 * plus destination times one minus source alpha. The only state kept between calls is the mask
 * image given to the constructor.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_b8g8r8;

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

public class ComposeAtop implements IComposer {
	/**
	 * The mask's pixels are read through a DataBufferInt cast, so a mask image that is not backed
	 * by ints makes compose throw ClassCastException.
	 */
	private final BufferedImage maskImage;
	
	public ComposeAtop(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}
	/* (non-Javadoc)
	 * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.dix.region.Region, int, int, int, int)
	 */
	@Override
	public void compose(Picture srcPicture, 
			Picture dstPicture, 
			Region dstClipOnSurface, 
			int srcX, 
			int srcY, 
			int dstX, 
			int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		//
		// Load the composition surface
		//
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The cast needs byte storage, one byte per pixel; the stride below is the number of bytes
		// from one row start to the next.
		byte [] dstRawStorage = (byte [])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte [] srcRawStorage = (byte [])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		// The mask row length is the image width, one int per pixel.
		int maskStride = maskImage.getWidth();
		//
		// No clip region, just get the drawable's bounding box
		//
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		//
		// Source has an offset, translate it
		//
		if (srcX < 0)
		{
			// A negative source offset shifts the destination by the same amount so pixels stay
			// paired: srcX -3 and dstX 10 become srcX 0 and dstX 13.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}
		//
		// Calculate the valid area of the source
		//
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// These are the exclusive right and bottom edges of the source in surface coordinates.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// A source pixel at x lands on destination x + toDestX; with srcX 0 and dstX 13 that is
		// 13.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		
		for (Box box : dstClipOnSurface)
		{
			// Box edges are treated as half-open, since the loops stop before dx2 and dy2.
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			//
			// Source does not cover the whole area
			//
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			// After trimming, a box wholly outside the source has dy1 >= dy2 or dx1 >= dx2, and
			// the loops below then run zero times.
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;
			for (int y = dy1; y < dy2; y++)
			{
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// The mask index is measured from dstX and dstY, so mask pixel (0, 0) sits at the
				// shifted destination origin.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++)
				{
					byte sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// fs is the destination alpha and fd is one minus the source alpha, so the
					// result keeps the destination alpha.
					int fs = (dv & 0xff);
					int fd = 255 - (sv & 0xff); 
					// Adding 127 rounds to nearest: sv 200, dv 100 gives (20000 + 5500 + 127) / 255 = 100;
					// dv 0 always gives 0.
					int da = ((((sv & 0xff) * fs) + ((dv & 0xff) * fd) + 127) / 255);
							
					// The sum is at most dv * 255, so da never exceeds dv.
					if (da > 255)
						da = 255;

					// Storing 200 gives the signed byte -56; the & 0xff on each read turns it back
					// into 200.
					dstRawStorage[dstix] = (byte) da;
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
	
}
