/*
 * Scales every destination pixel of an a8r8g8b8 buffer by per-channel factors taken from its own
 * alpha and the mask, without reading any source pixel. compose walks each clip box row by row. It
 * indexes the destination by its stride and the mask by its width, offset by (dstX, dstY). Each
 * factor is the mask's complement divided by the destination alpha and then inverted, with 0 when
 * the quotient passes 255. Each channel is multiplied by its factor with rounding and written back
 * in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointInReverse implements IComposer
{
	/**
	 * Mask given at construction; its width is used as its row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointInReverse ( final BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose ( final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		// Resources
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable ().getDDXDrawable ();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer ();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage ();
		final int dstStride = surfaceBuffer.getStorageStride ();

		// The mask raster must be int-backed for this cast to succeed.
		final int maskRawStorage[] = ((DataBufferInt)maskImage.getData ().getDataBuffer ()).getData ();
		final int maskStride = maskImage.getWidth ();
		
		// Without a clip, the drawable's full extents are processed.
		if ( dstClipOnSurface == null )
			dstClipOnSurface = RegionFactory.getInstance ().createRegion ( dstPicture.getDrawable ().getDrawableExtents () );
	
		for ( final Box box : dstClipOnSurface )
		{
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			int da, dr, dg, db, dv, fbA, fbR, fbG, fbB, fbDiv, mv;
			int dstix, maskix, x, y;
			
			for ( y = dy1; y < dy2; y++ )
			{
				dstix = (y * dstStride) + dx1;
				// Clip boxes must lie within the mask placed at (dstX, dstY), or the mask index
				// leaves the array.
				maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for ( x = dx1; x < dx2; x++ )
				{
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					
					fbDiv = dv >>> 24;
					// With zero alpha every factor becomes MAX_VALUE and then 0, so the pixel is
					// cleared; otherwise fbA is 0 and becomes 255.
					fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * 0) / fbDiv;
					// For example, alpha 255 with mask 55 gives 200, which inverts to 55, so red
					// 255 becomes (255*55+127)/255 = 55.
					fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv & 0x000000FF))) / fbDiv;
					fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0x000000FF))) / fbDiv;
					fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0x000000FF))) / fbDiv;

					fbA = fbA > 255 ? 0 : 255 - fbA;
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;

					// Alpha is kept when nonzero, since (a*255+127)/255 = a; every result stays
					// within 255, so no clamp is used.
					da = (((dv >>> 24) * fbA) + 127) / 255;
					dr = (((dv >>> 16) & 0x000000FF) * fbR + 127) / 255;
					dg = (((dv >>> 8) & 0x000000FF) * fbG + 127) / 255;
					db = (((dv & 0x000000FF) * fbB) + 127) / 255;
						
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
