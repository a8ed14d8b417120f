/*
 * Blends one source colour into an a8r8g8b8 destination in place, using per-channel weights from a
 * mask image held since construction. compose takes the destination's int storage, the source's
 * first int and the mask's ints. It then walks each clip box row by row, reading the mask shifted
 * by (dstX, dstY), and writes each blended pixel back to the same slot.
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
 * Combines the repeated source pixel weighted by the mask and the destination's free alpha with the
 * destination weighted by the inverse of the source alpha times the mask, per channel.
 */
public class ComposeXor implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeXor(final BufferedImage maskImage)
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
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				final int d2 = dx2;
				
				for (int x = dx1; x < d2; x++, dstix++, maskix++)
				{
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// Pre compute these
					final int fa = 255 - (dv >>> 24);
					// Destination factors are per channel: source alpha 255 under mask 255 gives
					// 0, so the destination vanishes there.
					final int fba = 255 - ((sv >>> 24) * (mv >>> 24) + 127) / 255;
					final int fbr = 255 - ((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255;
					final int fbg = 255 - ((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255;
					final int fbb = 255 - ((sv >>> 24) * (mv & 0xff) + 127) / 255;
				
					// For alpha, the sum before rounding equals 255*255 minus (255 - s)(255 - d)
					// minus s*d, where s is the rounded masked source alpha and d is the dest
					// alpha. So alpha never exceeds 255, and its clamp never changes it.
					int da = (((((sv >>> 24) * (mv >>> 24) + 127) / 255) * fa) + ((dv >>> 24) * fba) + 127) / 255;
					da = (da > 255) ? 255 : da;
					int dr = (((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * fa + ((dv >>> 16) & 0xff) * fbr + 127) / 255;
					// Colour can pass 255 when it exceeds its alpha. Source alpha 0 and red 255
					// under mask red 255, over a destination of alpha 0 and red 255, give (65025 +
					// 65025 + 127)/255 = 510 before the clamp.
					dr = (dr > 255) ? 255 : dr;
					int dg = (((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * fa + ((dv >>> 8) & 0xff) * fbg + 127) / 255;
					dg = (dg > 255) ? 255 : dg;
					int db = ((((sv & 0xff) * (mv & 0xff) + 127) / 255) * fa + (dv & 0xff) * fbb + 127) / 255;
					db = (db > 255) ? 255 : db;
				
					// Every channel is within 0..255 here, so the shifts pack without overlap.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}

}
