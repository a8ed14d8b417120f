/*
 * Computes src*Fa + dest*Fb per channel and writes the result into the destination surface with a
 * zero top byte. Fa comes out as 0 for every mask byte and Fb as the mask channel, so each colour
 * becomes (dest*m + 127)/255 even though the source is still read. Clip boxes are cut to the
 * source rectangle mapped into the destination, and the mask is addressed from the destination
 * origin.
 */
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

public class ComposeConjointAtopReverse implements IComposer
{
	/**
	 * Component-alpha mask; its int raster supplies the per-channel factors, and its width is the
	 * row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeConjointAtopReverse(BufferedImage maskImage)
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
		
		// A negative source origin is absorbed by moving the destination origin, keeping both in
		// step.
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

		// The right and bottom source edges include the surface translation.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) 
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Cutting the box to the source area in destination space; if the box misses that
			// area, the row and column loops do not run.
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
				// Mask offsets count from (dstX, dstY), while source offsets undo the toDest
				// shift.
				int maskix = (y - dstY)*maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++) 
				{
					int sv = srcRawStorage[srcix]; // no & 0xffffffff here
					int dv = dstRawStorage[dstix]; // no & 0xffffffff here
					int mv = maskRawStorage[maskix]; // no & 0xffffffff here
					
					int faDivR = (mv >>> 16) & 0xff;
					int faDivG = (mv >>> 8) & 0xff;
					int faDivB = (mv) & 0xff;

					// A zero mask component makes Fa drop to 0
					int faR = (faDivR == 0) 
							? Integer.MAX_VALUE
							: 0xff*0xff / faDivR;
					int faG = (faDivG == 0) 
							? Integer.MAX_VALUE
							: 0xff*0xff / faDivG;
					int faB = (faDivB == 0) 
							? Integer.MAX_VALUE
							: 0xff*0xff / faDivB;
							
					
							// 65025/d is at least 255 for d from 1 to 255, and d=0 takes
							// Integer.MAX_VALUE, so every Fa becomes 0; e.g. d=255 gives 255, then
							// 255-255=0.
							faR = (faR > 255) ? 0 : 255 - faR;
							faG = (faG > 255) ? 0 : 255 - faG;
							faB = (faB > 255) ? 0 : 255 - faB;
							
					
					int fbDiv = 0xff;
					// With fbDiv at 255, each Fb equals the mask channel, so the clamps below
					// never change it.
					int fbR = (0xff * ((mv >>> 16) & 0xff)) / fbDiv;
					int fbG = (0xff * ((mv >>> 8) & 0xff)) / fbDiv;
					int fbB = (0xff * ((mv)& 0xff)) / fbDiv;
					
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;
					
					// co = src*Fa + dest*Fb
					// Fa = max (0, 1 - 1/ma)
					// Fb = min (1, ma);
					int dr = ((((sv) & 0xff) * faR) + (((dv >>> 16) & 0xff) * fbR) + 0x7f) / 0xff;
					if (dr > 255) dr = 255;
					int dg = ((((sv >>> 8) & 0xff) * faG) + (((dv >>>8) & 0xff) * fbG) + 0x7f) / 0xff;
					if (dg > 255) dg = 255;
					// The source is b8g8r8, so blue is taken from bits 16-23; with Fa at 0 it adds
					// nothing, e.g. dest 200 and mask 128 give (25600+127)/255 = 100.
					int db = ((((sv >>> 16) & 0xff) * faB) + ((dv & 0xff) * fbB) + 0x7f) / 0xff;
					if (db > 255) db = 255;

					
					// Packed as r8g8b8 with the top byte left at zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
