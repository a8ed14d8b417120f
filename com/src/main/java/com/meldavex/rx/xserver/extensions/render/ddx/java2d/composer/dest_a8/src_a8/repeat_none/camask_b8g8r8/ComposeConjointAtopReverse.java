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

/**
 * Blends an 8-bit alpha source into an 8-bit alpha destination, one byte per pixel, stepping a
 * 32-bit mask index alongside.
 */
public class ComposeConjointAtopReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeConjointAtopReverse(BufferedImage maskImage)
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
		byte [] dstRawStorage = (byte [])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte [] srcRawStorage = (byte [])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// The mask raster must be backed by a DataBufferInt, or this cast throws
		// ClassCastException.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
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
			// Dropping a negative source origin moves the destination origin by the same amount,
			// so srcX -3, dstX 10 becomes srcX 0, dstX 13.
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
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			//
			// Source does not cover the whole area
			//
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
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
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++)
				{
					byte sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// fa is 255 minus the clamped ratio of destination to source alpha; a zero source
					// alpha maps to Integer.MAX_VALUE so fa ends as 0.
					int fa = ((sv & 0xff) == 0) ? Integer.MAX_VALUE : (255 * (dv & 0xff) / (sv & 0xff));
					if (fa > 255)
						fa = 0;
					else
						fa = 255 - fa;
					
					// A zero destination maps to Integer.MAX_VALUE so the division never runs on
					// zero.
					int fb = ((dv & 0xff) == 0) ? Integer.MAX_VALUE : (255 * (sv & 0xff) / (dv & 0xff));  
					// Quotients above 255 clamp to 255: dv 0 and sv 200 with dv 100 (quotient 510)
					// both give 255.
					if (fb > 255)
						fb = 255;
					
					// Adding 127 rounds to nearest: sv 200, dv 100 gives (200 * 128 + 100 * 255 +
					// 127) / 255 = 200.
					int da = ((((sv & 0xff) * fa) + ((dv & 0xff) * fb) + 127) / 255);
					if (da > 255)
						da = 255;
					dstRawStorage[dstix] = (byte) da;
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
	
}
