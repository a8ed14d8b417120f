/*
 * Blends, in place, each destination pixel inside the clip boxes using a per-channel ARGB mask and
 * one source bit, the top bit of the source's first pixel. Unlike the plain form, fa is a quotient
 * capped at 255, while fb is 255 minus a quotient and floored at 0. Both come from the destination
 * alpha and the mask channel. The new alpha mixes masked source and destination, and each colour
 * channel is only the destination colour scaled by its fb.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_a8r8g8b8;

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
* Note: C promotes sources using zero-extension
*
* Optimized by reverse derivation relative to Porter-Duff.
*/
public class ComposeDisjointAtopReverse implements IComposer
{
	/**
	 * Per-channel mask, read as packed ARGB ints whose row stride is the image width.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Only index 0 of the source is read, so one bit serves every pixel; the unsigned shift
		// gives 0 or 1.
		int sv = (srcRawStorage[0] >>> 31);

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
		{
			// With no clip, the whole drawable extent is blended.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y=dy1; y < dy2; y++)
			{
				int dstix = y * dstStride + dx1;
				// The mask origin sits at (dstX, dstY): with dstX 10 and dstY 5, surface pixel
				// (12, 7) reads mask row 2, column 2.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x=dx1; x < dx2; x++, dstix++, maskix++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faDivA = mv >>> 24;
					int faDivR = (mv >>> 16) & 0xff;
					int faDivG = (mv >>> 8) & 0xff;
					int faDivB = (mv) & 0xff;

					// A zero mask channel yields Integer.MAX_VALUE, which the clamp below turns
					// into 255, giving the source term full weight.
					int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24)) / faDivA);
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24)) / faDivR);
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24)) / faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24)) / faDivB);

					// E.g. Da 100, Ma 200: 255*155/200 = 197, which stays as is; Ma 100 gives 395,
					// which is clamped to 255.
					if (faA > 255)
					{
						faA = 255;
					}
					if (faR > 255)
					{
						faR = 255;
					}
					if (faG > 255)
					{
						faG = 255;
					}
					if (faB > 255)
					{
						faB = 255;
					}

					int fbDiv = dv >>> 24;
					// A zero destination alpha yields Integer.MAX_VALUE, which the step below
					// turns into a factor of 0.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 24)) / fbDiv);
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 16) & 0xff)) / fbDiv);
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 8) & 0xff)) / fbDiv);
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv) & 0xff)) / fbDiv);

					// E.g. sv 1, Da 100, Ma 200: 255*55/100 = 140, so fbA = 115.
					fbA = (fbA > 255) ? 0 : 255 - fbA;
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;

					// With sv 1, Da 100, Ma 200: (200*197 + 100*115 + 127)/255 = 200. Adding 127
					// rounds the division, and the clamp caps sums above 255.
					int da = (sv * (mv >>> 24)*faA + (dv >>> 24) * fbA + 127) / 255;
					if (da > 255)
					{
						da = 255;
					}

					// No source colour enters; each destination channel is scaled by its own fb,
					// so the result stays within 255.
					int dr = (((dv >>> 16) & 0x00ff) * fbR + 127) / 255;
					int dg = (((dv >>> 8) & 0x00ff) * fbG + 127) / 255;
					int db = (((dv) & 0x00ff) * fbB + 127) / 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
