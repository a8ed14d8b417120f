/*
 * Blends one source pixel, repeated over the whole area, through a per-channel mask into an
 * a8r8g8b8 destination buffer, rewriting each destination pixel in place. compose reads the first
 * word of the source storage once. It then walks every box of the destination clip row by row,
 * indexing the destination by its storage stride and the mask by its width, offset by (dstX,
 * dstY). For each pixel it derives per-channel factors for the source and the destination from the
 * destination alpha and the matching mask byte. It then mixes the two terms with rounding, clamps
 * each channel to 255 and packs the result back.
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

public class ComposeConjointXor implements IComposer
{
	/**
	 * Mask set once at construction and read on every compose call; its low byte pairs with
	 * destination bits 16–23, and its bits 16–23 pair with the destination low byte.
	 */
	private final BufferedImage maskImage;
	
	public ComposeConjointXor ( final BufferedImage maskImage )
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
		// Only word 0 of the source is read, so that one pixel stands for the source at every
		// destination position.
		final int sv = srcRawStorage[0];

		// The cast needs the mask raster to be backed by a DataBufferInt, or it throws
		// ClassCastException; the image width doubles as the mask row stride.
		final int maskRawStorage[] = ((DataBufferInt)maskImage.getData ().getDataBuffer ()).getData ();
		final int maskStride = maskImage.getWidth ();
		
		// With no clip given, the drawable's full extents become the only box to compose.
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
				// The mask's origin sits at (dstX, dstY) on the surface, so every clip box must
				// lie inside the mask placed there, or this index leaves the array.
				maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for ( x = dx1; x < dx2; x++ )
				{
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					
					faDivA = 255;
					faDivR = mv & 0x000000FF;
					faDivG = (mv >>> 8) & 0x000000FF;
					faDivB = (mv >>> 16) & 0x000000FF;
					
					faA = (255 * (dv >>> 24)) / 255;
					// A zero mask byte yields MAX_VALUE, which the next step turns into 0; for
					// example, alpha 128 with mask 255 gives 128 and then 127, while mask 64 gives
					// 510 and then 0.
					faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
					faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
					faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;
					
					faA = faA > 255 ? 0 : 255 - faA;
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					fbDiv = dv >>> 24;
					// Zero destination alpha yields MAX_VALUE and so a factor of 0; with alpha
					// 255, fbA is 65025/255 = 255, which the next step turns into 0.
					fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * 255) / fbDiv;
					// For example, alpha 255 with mask 100 gives 100, which the step below turns
					// into 155.
					fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (mv & 0x000000FF)) / fbDiv;
					fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * ((mv >>> 8) & 0x000000FF)) / fbDiv;
					fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * ((mv >>> 16) & 0x000000FF)) / fbDiv;

					fbA = fbA > 255 ? 0 : 255 - fbA;
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;
					
					// Each term can reach 255*255, so the sum divided by 255 can pass 255, and the
					// clamp below keeps it within one byte.
					da = ((255 * faA) + ((dv >>> 24) * fbA) + 127) / 255;
					da = da > 255 ? 255 : da;
					
					// The source byte is first scaled by its mask byte with rounding, for example
					// 200 and 128 give 100, before the factors weigh it against destination red.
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
