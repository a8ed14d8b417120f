/*
 * Replaces each destination pixel in an a8r8g8b8 buffer with one repeated source pixel, masked per
 * channel and scaled by a factor from the destination alpha. compose reads word 0 of the source
 * once. It walks each clip box row by row, indexing the destination by its stride and the mask by
 * its width, offset by (dstX, dstY). Of the old destination pixel, only the alpha feeds the
 * factors, and the old colour bytes are discarded. The new alpha equals the alpha factor.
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

public class ComposeDisjointIn implements IComposer
{
	/**
	 * Mask set at construction; its width is the row stride used on every call.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointIn ( final BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose ( final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		// Resources
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable ().getDDXDrawable ();
		final IDDXDrawable srcOwner = srcPicture.getDrawable ().getDDXDrawable ();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer ();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage ();
		final int dstStride = surfaceBuffer.getStorageStride ();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer ();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage ();
		final int sv = srcRawStorage[0];

		// Needs a DataBufferInt-backed mask raster, or the cast throws.
		final int maskRawStorage[] = ((DataBufferInt)maskImage.getData ().getDataBuffer ()).getData ();
		final int maskStride = maskImage.getWidth ();
		
		// A null clip is replaced by the drawable's full extents.
		if ( dstClipOnSurface == null )
			dstClipOnSurface = RegionFactory.getInstance ().createRegion ( dstPicture.getDrawable ().getDrawableExtents () );
	
		for ( final Box box : dstClipOnSurface )
		{
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			int da, dr, dg, db, dv, faA, faR, faG, faB, mv;
			int dstix, maskix, x, y, faDivA, faDivR, faDivG, faDivB;
			
			for ( y = dy1; y < dy2; y++ )
			{
				dstix = (y * dstStride) + dx1;
				// Boxes outside the mask placed at (dstX, dstY) would index past the mask array.
				maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for ( x = dx1; x < dx2; x++ )
				{
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					
					faDivA = 255;
					faDivR = mv & 0x000000FF;
					faDivG = (mv >>> 8) & 0x000000FF;
					faDivB = (mv >>> 16) & 0x000000FF;
					
					// This works out to faA equal to the destination alpha after the step below;
					// for example, alpha 200 gives 55 here and then 200.
					faA = (255 * (255 - (dv >>> 24))) / 255;
					// A zero mask byte gives MAX_VALUE and so a factor of 0; for example, alpha
					// 128 with mask 255 gives 127 and then 128.
					faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
					faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
					faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;
					
					faA = faA > 255 ? 0 : 255 - faA;
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;
					
					// No clamping is needed: the masked source is at most 255 and the factor at
					// most 255, so (65025+127)/255 stays within 255.
					da = faA;
					// For example, source 200 and mask 128 round to 100, and a factor of 128 gives
					// (12800+127)/255 = 50.
					dr = (((((sv & 0x000000FF) * (mv&0xff) + 127) / 255) * faR) + 127) / 255;
					dg = ((((((sv >>> 8) & 0x000000FF) * ((mv>>>8)&0xff) + 127) / 255) * faG) + 127) / 255;
					db = ((((((sv >>> 16) & 0x000000FF) * ((mv>>>16)&0xff) + 127) / 255) * faB) + 127) / 255;
						
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
