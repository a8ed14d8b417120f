/*
 * Rewrites each destination pixel inside the clip boxes to an alpha-only value with all colour
 * bytes 0. The alpha is the mask's alpha channel times a factor taken from the destination alpha,
 * and the top bit of the source's first pixel gates it. Only the mask's alpha byte is read.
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
*/
public class ComposeDisjointIn implements IComposer
{
	/**
	 * Per-channel mask, read as packed ARGB ints whose row stride is the image width.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage)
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
		// Only index 0 of the source is read; the unsigned shift gives 0 or 1.
		int sv = (srcRawStorage[0] >>> 31);

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
		{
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
				// Places the mask origin at (dstX, dstY) on the surface.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x=dx1; x < dx2; x++, dstix++, maskix++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faDivA = mv >>> 24;

					// A zero mask alpha yields Integer.MAX_VALUE, which the next step turns into
					// 0, so the pixel becomes fully clear.
					int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24)) / faDivA);

					// E.g. Da 100, Ma 200: 255*155/200 = 197, so faA = 58.
					faA = (faA > 255) ? 0 : 255 - faA;

					// da is the mask alpha times faA, rounded, when sv is 1, else 0.
					int da = (sv * (mv >>> 24)*faA + 127) / 255;

					// With sv 1, Ma 200 and faA 58, alpha is (11600 + 127)/255 = 45; da never
					// exceeds 255, so the shift fills only the top byte.
					dstRawStorage[dstix] = (da << 24);
				}
			}
		}
	}
}
