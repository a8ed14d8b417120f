/*
 * Composes one repeated source pixel through a per-channel mask into an a8r8g8b8 destination,
 * rewriting the destination pixels in place. compose reads word 0 of the source once and walks
 * each clip box row by row. It indexes the destination by its stride and the mask by its width,
 * offset by (dstX, dstY). For each pixel, the source factor comes from the destination's
 * transparency divided by the mask byte and is then inverted. The destination factor comes from
 * the mask's complement divided by the destination alpha and is capped at 255 instead of inverted.
 * The weighted sums are rounded and clamped to 255 before packing.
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

public class ComposeDisjointAtop implements IComposer
{
	/**
	 * Mask fixed at construction; its width is used as the row stride for every call.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointAtop ( final BufferedImage maskImage )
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

		// The mask raster must be backed by a DataBufferInt, or this cast throws.
		final int maskRawStorage[] = ((DataBufferInt)maskImage.getData ().getDataBuffer ()).getData ();
		final int maskStride = maskImage.getWidth ();
		
		// A null clip falls back to the drawable's full extents.
		if ( dstClipOnSurface == null )
			dstClipOnSurface = RegionFactory.getInstance ().createRegion ( dstPicture.getDrawable ().getDrawableExtents () );
	
		for ( final Box box : dstClipOnSurface )
		{
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			int da, dr, dg, db, dv, faA, faR, faG, faB, fbA, fbR, fbG, fbB, fbDiv, mv;
			int dstix, maskix, x, y, faDivA, faDivR, faDivG, faDivB;
			
			for ( y = dy1; y < dy2; y++ )
			{
				dstix = (y * dstStride) + dx1;
				// Clip boxes must lie within the mask placed at (dstX, dstY), or the mask index
				// runs outside the array.
				maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for ( x = dx1; x < dx2; x++ )
				{
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					
					faDivA = 255;
					faDivR = mv & 0x000000FF;
					faDivG = (mv >>> 8) & 0x000000FF;
					faDivB = (mv >>> 16) & 0x000000FF;
					
					// faA ends up equal to the destination alpha; for example, alpha 200 with mask
					// 255 gives 255*55/255 = 55, and the step below turns that into 200.
					faA = (255 * (255 - (dv >>> 24))) / 255;
					// A zero mask byte gives MAX_VALUE, so the factor becomes 0 after the step
					// below.
					faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
					faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
					faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;
					
					faA = faA > 255 ? 0 : 255 - faA;
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					fbDiv = dv >>> 24;
					// fbA is 0 for any nonzero alpha; at alpha 0 every destination factor is
					// MAX_VALUE and is capped to 255 below.
					fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * 0) / fbDiv;
					fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv & 0x000000FF))) / fbDiv;
					fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0x000000FF))) / fbDiv;
					fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0x000000FF))) / fbDiv;

					// Here the factors are capped, not inverted, so alpha 128 with mask 200 gives
					// fbR = 255*55/128 = 109, and it stays 109.
					fbA = fbA > 255 ? 255 : fbA;
					fbR = fbR > 255 ? 255 : fbR;
					fbG = fbG > 255 ? 255 : fbG;
					fbB = fbB > 255 ? 255 : fbB;
					
					// Both products can reach 65025, so the rounded quotient can pass 255 and
					// needs the clamp.
					da = ((255 * faA) + ((dv >>> 24) * fbA) + 127) / 255;
					da = da > 255 ? 255 : da;
					
					// The source byte is scaled by its own mask byte with rounding before faR
					// applies.
					dr = (((((sv & 0x000000FF) * (mv&0xff) + 127) / 255) * faR) + ((dv >>> 16) & 0x000000FF) * fbR + 127) / 255;
					dr = dr > 255 ? 255 : dr;
					
					dg = ((((((sv >>> 8) & 0x000000FF) * ((mv>>>8)&0xff) + 127) / 255) * faG) + ((dv >>> 8) & 0x000000FF) * fbG + 127) / 255;
					dg = dg > 255 ? 255 : dg;
					
					db = ((((((sv >>> 16) & 0x000000FF) * ((mv>>>16)&0xff) + 127) / 255) * faB) + (dv & 0x000000FF) * fbB + 127) / 255;
					db = db > 255 ? 255 : db;
						
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
