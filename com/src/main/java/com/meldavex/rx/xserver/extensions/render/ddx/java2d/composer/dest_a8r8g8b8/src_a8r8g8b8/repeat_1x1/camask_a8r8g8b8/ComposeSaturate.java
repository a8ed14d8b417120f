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
 * Adds the repeated source pixel, weighted by a clamped free-alpha ratio per mask channel, to the
 * destination at full weight.
 */
public class ComposeSaturate implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeSaturate(final BufferedImage maskImage)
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
		// Read once before the loops; the source buffer must hold at least one pixel.
		final int sv = srcRawStorage[0];
		
		// Mask surface
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		// The cast requires an int-backed mask; rows use the image width as stride, and the mask
		// origin sits at (dstX, dstY).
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
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				final int d2 = dx2;
				
				for (int x = dx1; x < d2; x++, dstix++, maskix++)
				{
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// Pre compute these
					final int faDivA = mv >>> 24;
					final int faDivR = (mv >>> 16) & 0xff;
					final int faDivG = (mv >>> 8) & 0xff;
					final int faDivB = mv & 0xff;
					// Factor is 255*(255 - dest alpha)/(source alpha*mask channel/255), clamped to
					// 255; a zero divisor gives MAX_VALUE and so 255. Dest alpha 255 gives 0, so an
					// opaque destination receives no source.
					final int faA = ((sv >>> 24) * faDivA == 0) ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24)) / ((sv >>> 24) * faDivA);
					final int faR = ((sv >>> 24) * faDivR == 0) ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24)) / ((sv >>> 24) * faDivR);
					final int faG = ((sv >>> 24) * faDivG == 0) ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24)) / ((sv >>> 24) * faDivG);
					final int faB = ((sv >>> 24) * faDivB == 0) ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24)) / ((sv >>> 24) * faDivB);
					final int fa = (faA > 255) ? 255 : faA;
					final int fr = (faR > 255) ? 255 : faR;
					final int fg = (faG > 255) ? 255 : faG;
					final int fb = (faB > 255) ? 255 : faB;
				
					// Source is scaled by its mask channel and the factor, rounded by adding half of
					// 255*255; the destination already counts in full, so the clamp keeps the sum
					// within a byte.
					int da = ((sv >>> 24) * faDivA * fa + 65025 * (dv >>> 24) + 32512) / 65025;
					da = (da > 255) ? 255 : da;
					int dr = (((sv >>> 16) & 0xff) * faDivR * fr + 65025 * ((dv >>> 16) & 0xff) + 32512) / 65025;
					dr = (dr > 255) ? 255 : dr;
					int dg = (((sv >>> 8) & 0xff) * faDivG * fg + 65025 * ((dv >>> 8) & 0xff) + 32512) / 65025;
					dg = (dg > 255) ? 255 : dg;
					int db = ((sv & 0xff) * faDivB * fb + 65025 * (dv & 0xff) + 32512) / 65025;
					db = (db > 255) ? 255 : db;
				
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}

}
