/*
 * Blends source into destination per channel, using the mask as the weight: each colour becomes
 * (src*m + dest*(255-m) + 127)/255, with red read from the source's low byte and blue from bits
 * 16-23. The clip region, or the whole destination extents when none is given, is walked box by
 * box. Each box is cut to the source rectangle placed at the destination, and source, destination
 * and mask indices advance together along each row. Pixels are written back in place with a zero
 * top byte.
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

public class ComposeConjointAtop implements IComposer
{
	
	/**
	 * Component-alpha mask read as packed ints; its width serves as its stride.
	 */
	private final BufferedImage maskImage;

	
	public ComposeConjointAtop(BufferedImage maskImage)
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
		
		// Shifting both origins keeps source and destination aligned while the source start stays
		// at or above 0.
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
		
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) 
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Each box is clamped to the source area in destination coordinates; an empty result
			// leaves the loops with nothing to do.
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
				// The source row is y minus the vertical offset, while the mask row counts from
				// dstY.
				int srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY)*maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++) 
				{
					int sv = srcRawStorage[srcix]; // no & 0xffffffff here
					int dv = dstRawStorage[dstix]; // no & 0xffffffff here
					int mv = maskRawStorage[maskix]; // no & 0xffffffff here

					int faDivR = (mv >>> 16) & 0xff;
					int faDivG = (mv >>> 8) & 0xff;
					int faDivB = (mv) & 0xff;

					// A zero mask component makes Fa saturate at 1
					int faR = (faDivR == 0) 
							? Integer.MAX_VALUE
							: 0xff*0xff / faDivR;
							// For every mask byte the quotient is at least 255 (d=0 takes
							// Integer.MAX_VALUE), so each of these clamps leaves 255.
							if (faR > 255) faR = 255;
							int faG = (faDivG == 0) 
								? Integer.MAX_VALUE
								: 0xff*0xff / faDivG;
								if (faG > 255) faG = 255;								int faB = (faDivB == 0) 
									? Integer.MAX_VALUE
									: 0xff*0xff / faDivB;
									if (faB > 255) faB = 255;	
					// The source term is then weighted by the mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;
									
									
									
					int fbDiv = 0xff;
					int fbR = (0xff * ((mv >>> 16) & 0xff)) / fbDiv;
					int fbG = (0xff * ((mv >>> 8) & 0xff)) / fbDiv;
					int fbB = (0xff * ((mv)& 0xff)) / fbDiv;
					
					// fbR equals the mask channel, so this yields 255 minus it; e.g. mask 128
					// gives Fb 127, and the weights sum to 128 + 127 = 255.
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;
					
					// co = src*Fa + dest*Fb
					// Fa = min (1, 1/ma)
					// Fb = (1 - ma);
					int dr = ((((sv) & 0xff) * faR) + (((dv >>> 16) & 0xff) * fbR) + 0x7f) / 0xff;
					// With Fa weighted by the mask, Fa and Fb add up to 255, so the clamp only
					// guards the sum.
					if (dr > 255) dr = 255;
					int dg = ((((sv >>> 8) & 0xff) * faG) + (((dv >>>8) & 0xff) * fbG) + 0x7f) / 0xff;
					if (dg > 255) dg = 255;
					int db = ((((sv >>> 16) & 0xff) * faB) + ((dv & 0xff) * fbB) + 0x7f) / 0xff;
					if (db > 255) db = 255;

					
					// Channels are packed back as r8g8b8 with nothing in the top byte.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
