/*
 * Blends one source colour into an a8r8g8b8 destination in place, using per-channel weights from a
 * mask image held since construction. compose takes the destination's int storage and stride, the
 * source's first int and the mask's ints. It then walks each clip box row by row, reading the mask
 * at the same spot shifted by (dstX, dstY). Every pixel gets a clamped source factor and a clamped
 * destination factor per channel, and the weighted sum is rounded, clamped and packed back.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composites one repeated source pixel, weighted by the mask, onto an a8r8g8b8 destination through
 * a per-channel mask, weighting both by clamped alpha ratios.
 */
public class ComposeDisjointXor implements IComposer
{
	/**
	 * The mask is read as packed ints with the image width as its row stride, so the cast in
	 * compose needs a DataBufferInt raster.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointXor(final BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose
		( 
			final Picture srcPicture, 
			final Picture dstPicture, 
			Region dstClipOnSurface, 
			final int srcX, 
			final int srcY, 
			final int dstX, 
			final int dstY
		) 
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		// Dest surface
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		// Src surface
		// (for repeat case, take top left pixel as the source value)
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Read once before the loops, so every destination pixel blends with this same value.
		final int sv = srcRawStorage[0];
		
		// Mask surface
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		for (final Box box : dstClipOnSurface)
		{
			// Get the clip bounds for destination picture clip
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			for (int y = dy1; y < dy2; y++)
			{
				int dstix = y * dstStride + dx1;
				// The mask origin sits at (dstX, dstY): a box on row y=5 starting at x=10, with
				// dstX=4 and dstY=2, reads mask row 3 from column 6.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				final int d2 = dx2;
				
				for (int x = dx1; x < d2; x++, dstix++, maskix++)
				{
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// Pre compute these
					final int faDivA = (sv >>> 24) * (mv >>> 24);
					final int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xff);
					final int faDivG = (sv >>> 24) * ((mv >>> 8) & 0xff);
					final int faDivB = (sv >>> 24) * (mv & 0xff);
					// Factor is 255*255*(255 - dest alpha)/(source alpha*mask channel), clamped to
					// 255; a zero divisor gives MAX_VALUE, which the clamp turns into 255. Dest
					// alpha 128 with source alpha 255 and mask 64 gives 506, clamped to 255.
					final int faA = (faDivA == 0) ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24)) / faDivA;
					final int faR = (faDivR == 0) ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24)) / faDivR;
					final int faG = (faDivG == 0) ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24)) / faDivG;
					final int faB = (faDivB == 0) ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24)) / faDivB;
					final int fa = (faA > 255) ? 255 : faA;
					final int fr = (faR > 255) ? 255 : faR;
					final int fg = (faG > 255) ? 255 : faG;
					final int fb = (faB > 255) ? 255 : faB;
				
					// The destination factor is (255*255 - source alpha*mask channel)/dest alpha,
					// clamped to 255, and dest alpha 0 gives 255. Dest alpha 128, source alpha 255
					// and mask 64 give 48705/128 = 380, so 255. An opaque source under a full mask
					// gives 0 over any nonzero dest alpha, which drops the destination.
					final int fbDiv = dv >>> 24;
					final int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (65025 - (sv >>> 24) * (mv >>> 24)) / fbDiv;
					final int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (65025 - (sv >>> 24) * ((mv >>> 16) & 0xff)) / fbDiv;
					final int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (65025 - (sv >>> 24) * ((mv >>> 8) & 0xff)) / fbDiv;
					final int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (65025 - (sv >>> 24) * (mv & 0xff)) / fbDiv;
					final int fba = (fbA > 255) ? 255 : fbA;
					final int fbr = (fbR > 255) ? 255 : fbR;
					final int fbg = (fbG > 255) ? 255 : fbG;
					final int fbb = (fbB > 255) ? 255 : fbB;
				
					// The source channel times the mask channel is rounded to a byte before its
					// factor applies. With the numbers above, round(255*64/255) = 64, and alpha
					// becomes (64*255 + 128*255 + 127)/255 = 192.
					int da = ((((((sv >>> 24) * (mv >>> 24) + 127) / 255) * fa) + ((dv >>> 24) * fba) + 127) / 255);
					da = (da > 255) ? 255 : da;
					int dr = ((((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * fr) + (((dv >>> 16) & 0xff) * fbr) + 127) / 255;
					// Colour can pass 255 when it exceeds its alpha. Source alpha 0 and red 255
					// under mask red 255, over a destination of alpha 0 and red 255, make both
					// factors 255 and give red 510 before the clamp.
					dr = (dr > 255) ? 255 : dr;
					int dg = ((((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * fg) + (((dv >>> 8) & 0xff) * fbg) + 127) / 255;
					dg = (dg > 255) ? 255 : dg;
					int db = (((((sv & 0xff) * (mv & 0xff) + 127) / 255) * fb) + ((dv & 0xff) * fbb) + 127) / 255;
					db = (db > 255) ? 255 : db;
				
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}

}
