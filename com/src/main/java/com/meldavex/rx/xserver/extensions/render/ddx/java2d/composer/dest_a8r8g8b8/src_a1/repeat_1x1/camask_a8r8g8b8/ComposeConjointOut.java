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
 * Conjoint Out composer for dest=ARGB, src=A1, maskCA=ARGB and repeat=true.
 */
public class ComposeConjointOut implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Only bit 31 of the first source int is read, so sv is 0 or 1 and srcX and srcY never move
	 * the source.
	 */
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
		int sv = (sr[0] >>> 31); // Assumes repeat

		int mr[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int mstride = maskImage.getWidth();

		if (dstClipOnSurface == null) { // indicates that we only work within the render op dest extents
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Porter/Duff OUT
		//
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstride + dx1;
				// The mask origin sits at (dstX, dstY), so every clip box must lie inside the mask
				// or the index runs into another row or off the array.
				int maskix = (y - dstY) * mstride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					// Compute mask values
					int dv = dstr[dstix];
					int mv = mr[maskix];
					int faDivA = (mv >>> 24);
					// Dest alpha over mask alpha, scaled to 255. For example, dest alpha 128 and
					// mask alpha 255 give 128, so faA becomes 127. A zero mask alpha, or a ratio
					// over 255, gives faA 0.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivA;
					// The source term is sv times the mask alpha times faA, rounded. RGB is always
					// written as 0.
					faA = (faA > 255) ? 0 : 255 - faA;

					// Dest
					int da = (sv * (mv >>> 24) * faA + 255 / 2) / 255;

					// write result to surface
					dstr[dstix] = (da << 24);
				}
			}
		}
	}
}
