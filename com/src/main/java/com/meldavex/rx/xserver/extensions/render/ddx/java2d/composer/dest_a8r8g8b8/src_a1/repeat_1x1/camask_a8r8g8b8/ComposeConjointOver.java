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
 * Over composer for dest=ARGB, src=A1, maskCA=ARGB and repeat=true.
 */
public class ComposeConjointOver implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * srcX and srcY are unused. sv is the top bit of the first source int, 0 or 1.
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

		// Porter/Duff OVER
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
					int mv = sv == 0 ? 0 : mr[maskix]; // masked source alpha is 0 when sv is 0
					int fbDiv = (dv >>> 24);

					// Per channel, fb is 255 minus 255 * mask / dest alpha. For example, dest
					// alpha 200 and mask 100 give 127, so fb is 128. It is 0 when dest alpha is 0
					// or the mask channel is not below dest alpha.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * ((mv >>> 16) & 0xFF) / fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * ((mv >>> 8) & 0xFF) / fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv & 0xFF) / fbDiv;

					fbA = (fbA > 255) ? 0 : 255 - fbA;
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;

					// Dest A
					int da = (255 * (sv * (mv >>> 24)) + (dv >>> 24) * fbA + 255 / 2) / 255;
					// With sv = 1 the source term is the mask alpha. With sv = 0,
					// da is dest alpha scaled by fbA. RGB is only scaled by fb, with no source
					// term added.
					da = (da > 255) ? 255 : da;

					// Dest RGB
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
