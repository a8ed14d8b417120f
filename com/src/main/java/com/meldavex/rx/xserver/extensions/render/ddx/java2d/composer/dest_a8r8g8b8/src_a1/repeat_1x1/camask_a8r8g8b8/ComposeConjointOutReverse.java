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
 * Dest Conjoint Out composer for dest=ARGB, src=A1, maskCA=ARGB and repeat=true.
 */
public class ComposeConjointOutReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * The source picture is never read. Only dest and mask pixels feed the result.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstr[] = (int[]) surfaceBuffer.getRawStorage();
		int dstride = surfaceBuffer.getStorageStride();
		// The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
		int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

		// The cast needs an int-packed mask, and a mask row is taken to be exactly its width in
		// ints.
		int mr[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int mstride = maskImage.getWidth();

		if (dstClipOnSurface == null) { // indicates that we only work within the render op dest extents
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Porter/Duff OUT with dest and srcs switched to achieve dest reverse
		//
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstride + dx1;
				// The mask origin sits at (dstX, dstY), so clip boxes must lie within the mask.
				int maskix = (y - dstY) * mstride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					// Compute mask values
					int dv = dstr[dstix];
					int mv = mr[maskix];
					int fbDiv = (dv >>> 24);

					// Each factor is 255 minus sv times the mask channel scaled by dest alpha,
					// clamped to 0 below. With dest alpha 0 every factor is 0 and the pixel is
					// cleared. With sv 1 and dest alpha 255, a mask channel of 0 keeps that channel
					// and 255 clears it; with sv 0 the pixel is kept.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * sv * (mv >>> 24) / fbDiv;
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * sv * ((mv >>> 16) & 0xFF) / fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * sv * ((mv >>> 8) & 0xFF) / fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * sv * (mv & 0xFF) / fbDiv;

					fbA = (fbA > 255) ? 0 : 255 - fbA;
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;

					// (v * f + 127) / 255 rounds the product of two 0..255 values to the nearest
					// 0..255. For example, 200 * 127 gives 100.
					int da = ((dv >>> 24) * fbA + 255 / 2) / 255;
					int dr = (((dv >>> 16) & 0xFF) * fbR + 255 / 2) / 255;
					int dg = (((dv >>> 8) & 0xFF) * fbG + 255 / 2) / 255;
					int db = ((dv & 0xFF) * fbB + 255 / 2) / 255;

					// write result to surface
					dstr[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
				}
			}
		}
	}
}
