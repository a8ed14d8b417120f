/*
 * Composites into the destination's int ARGB storage, box by box over the clip region, using one
 * source bit and a per-pixel ARGB mask image aligned to the destination offset. The source bit is
 * the top bit of the source's first pixel. Only alpha changes: the masked source alpha, scaled by
 * a conjoint factor, is added to the destination alpha and clamped, while RGB is written back as
 * it was. With no clip given, the drawable's full extents are used.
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
 * Conjoint Over Reverse composer for dest=ARGB, src=A1, maskCA=ARGB and repeat=true.
 */
public class ComposeConjointOverReverse implements IComposer {

	/**
	 * Mask pixels are indexed relative to (dstX, dstY), and the image width serves as the row
	 * stride.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstr[] = (int[]) surfaceBuffer.getRawStorage();
		int dstride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int sr[] = (int[]) srcBuffer.getRawStorage();
		// sv is 0 or 1; with sv 0 the source term vanishes and da rounds back to the dest alpha.
		int sv = (sr[0] >>> 31); // Assumes repeat

		int mr[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int mstride = maskImage.getWidth();

		if (dstClipOnSurface == null) { // indicates that we only work within the render op dest extents
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Porter/Duff OVER with dest and src switched
		//
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstride + dx1;
				// Each clip box must lie within the mask area that starts at (dstX, dstY), or this
				// index leaves the mask array.
				int maskix = (y - dstY) * mstride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					// Compute mask values
					int dv = dstr[dstix];
					int mv = mr[maskix];
					int faDivA = (mv >>> 24);
					int faDivR = ((mv >>> 16) & 0xFF);
					int faDivG = ((mv >>> 8) & 0xFF);
					int faDivB = (mv & 0xFF);

					// A zero mask alpha, or a dest alpha above it, drives the factor to 0. For
					// example, dest alpha 100 and mask alpha 200 give 127, so faA is 128 and da is
					// 200.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivA;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivB;

					faA = (faA > 255) ? 0 : 255 - faA;
					faR = (faR > 255) ? 0 : 255 - faR;
					faG = (faG > 255) ? 0 : 255 - faG;
					faB = (faB > 255) ? 0 : 255 - faB;

					// Dest
					int da = ((sv * (mv >>> 24) * faA) + 255 * (dv >>> 24) + 255 / 2) / 255;
					// da is sv * mask alpha * faA plus dest alpha, e.g. 128 + 100 = 228 for mask
					// alpha 255. The clamp keeps a sum
					// over 255 within 8 bits.
					da = (da > 255) ? 255 : da;
					int dr = ((dv >>> 16) & 0xFF);
					int dg = ((dv >>> 8) & 0xFF);
					int db = (dv & 0xFF);

					// write result to surface
					dstr[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
				}
			}
		}
	}
}
