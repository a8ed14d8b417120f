/*
 * Multiplies each a8r8g8b8 destination pixel in place by per-channel factors built from the
 * source's alpha and a mask image held since construction. compose reads the alpha of the source's
 * first int once. It then walks each clip box row by row, pairing every destination pixel with the
 * mask pixel shifted by (dstX, dstY).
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
 * Scales each destination channel by the source alpha times the matching mask channel; only the
 * source alpha is read.
 */
public class ComposeInReverse implements IComposer
{
	/**
	 * The mask is a packed-int image whose width serves as its row stride, and the cast in compose
	 * requires a DataBufferInt raster.
	 */
	private final BufferedImage maskImage;
	
	public ComposeInReverse(final BufferedImage maskImage)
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
		
		// Dest surface
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		// Mask surface
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		final int sa = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
		
		// With no clip, the whole drawable extent is walked as one region.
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
				// The mask's origin sits at (dstX, dstY) on the surface, so the mask row and
				// column are the surface position minus that offset.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				final int d2 = dx2;
				
				for (int x = dx1; x < d2; x++, dstix++, maskix++)
				{
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// Pre compute these
					final int fba = (sa * (mv >>> 24) + 127) / 255;
					final int fbr = (sa * ((mv >>> 16) & 0xff) + 127) / 255;
					final int fbg = (sa * ((mv >>> 8) & 0xff) + 127) / 255;
					final int fbb = (sa * (mv & 0xff) + 127) / 255;
				
					// Product plus 127, divided by 255, rounds to nearest and never exceeds 255,
					// so no clamp is needed. Source alpha and mask 255 keep 200 as (51000 +
					// 127)/255 = 200.
					int da = (((dv >>> 24) * fba) + 127) / 255;
					int dr = (((dv >>> 16) & 0xff) * fbr + 127) / 255;
					int dg = (((dv >>> 8) & 0xff) * fbg + 127) / 255;
					int db = ((dv & 0xff) * fbb + 127) / 255;
				
					// Each channel is within 0..255, so the shifts pack without overlap.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}

}
