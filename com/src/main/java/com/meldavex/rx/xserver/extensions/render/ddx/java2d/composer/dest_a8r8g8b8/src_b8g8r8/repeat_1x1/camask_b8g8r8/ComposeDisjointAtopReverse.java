/*
 * Composes one repeated source pixel through a per-channel mask into an a8r8g8b8 destination in
 * place, reversing the roles of the two factor rules. compose reads word 0 of the source once,
 * then visits each box of the clip. It indexes the destination by its stride and the mask by its
 * width, offset by (dstX, dstY). The source factor is the destination's transparency divided by
 * the mask byte, capped at 255. The destination factor is the mask's complement divided by the
 * destination alpha and then inverted, with 0 when the quotient passes 255. The weighted channel
 * sums are rounded, clamped to 255 and packed back.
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

public class ComposeDisjointAtopReverse implements IComposer
{
	/**
	 * Mask supplied at construction; its width serves as the row stride and it is read on every
	 * call.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointAtopReverse ( final BufferedImage maskImage )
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

		// Requires an int-backed mask raster, otherwise the DataBufferInt cast fails.
		final int maskRawStorage[] = ((DataBufferInt)maskImage.getData ().getDataBuffer ()).getData ();
		final int maskStride = maskImage.getWidth ();
		
		// No clip means the whole drawable extent is composed.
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
				// Every clip box must fall inside the mask positioned at (dstX, dstY), or this
				// index goes out of bounds.
				maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for ( x = dx1; x < dx2; x++ )
				{
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					
					faDivA = 255;
					faDivR = mv & 0x000000FF;
					faDivG = (mv >>> 8) & 0x000000FF;
					faDivB = (mv >>> 16) & 0x000000FF;
					
					// faA is 255 minus the destination alpha; for example, alpha 55 gives 200.
					faA = (255 * (255 - (dv >>> 24))) / 255;
					// A zero mask byte gives MAX_VALUE, capped to 255 below; for example, alpha
					// 128 with mask 64 gives 255*127/64 = 506, also capped to 255.
					faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
					faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
					faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;
					
					// Unlike the destination factors, these are capped rather than inverted.
					faA = faA > 255 ? 255 : faA;
					faR = faR > 255 ? 255 : faR;
					faG = faG > 255 ? 255 : faG;
					faB = faB > 255 ? 255 : faB;

					fbDiv = dv >>> 24;
					// Zero destination alpha yields MAX_VALUE, which the inversion below turns
					// into 0; for any other alpha, fbA is 0 and becomes 255.
					fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * 0) / fbDiv;
					// For example, alpha 255 with mask 55 gives 200, which the inversion below
					// turns into 55.
					fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv & 0x000000FF))) / fbDiv;
					fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0x000000FF))) / fbDiv;
					fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0x000000FF))) / fbDiv;

					fbA = fbA > 255 ? 0 : 255 - fbA;
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;
					
					// The sum of the two weighted terms divided by 255 can exceed one byte, hence
					// the clamp.
					da = ((255 * faA) + ((dv >>> 24) * fbA) + 127) / 255;
					da = da > 255 ? 255 : da;
					
					// The source byte is premultiplied by its mask byte with rounding before faR
					// scales it.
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
