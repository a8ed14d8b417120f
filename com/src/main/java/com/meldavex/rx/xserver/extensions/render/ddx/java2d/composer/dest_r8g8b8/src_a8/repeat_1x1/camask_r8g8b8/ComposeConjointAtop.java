/*
 * Darkens each destination pixel inside the clip by a per-channel factor built from one source
 * alpha and a component-alpha mask. Each channel becomes the destination channel times 255 minus
 * the folded mask channel, divided by 255 and rounded. The source is a single alpha byte shared by
 * every pixel, and the mask is aligned so its origin lies at (dstX, dstY). Red is taken from mask
 * bits 16-23 and blue from the low byte. A null clip means the drawable's full extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Writes 255 minus the source alpha times the mask channel, times the destination channel. The mask
 * is read with red in bits 16-23 and blue in the low byte.
 */
public class ComposeConjointAtop implements IComposer {


	private final BufferedImage maskImage;


	public ComposeConjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;

	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

		int dstStride = surfaceBuffer.getStorageStride();

		// Requires an int-packed mask image, and mask rows are taken to be exactly width ints
		// apart.
		int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
		int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

		// The single source pixel is the source alpha, and each channel's source alpha is it times
		// that mask channel (rounded x*y/255), which the loop folds into the mask value.
		final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = (y * dstStride + dx1);
				// The mask origin is at (dstX, dstY), so the mask offset is the surface position
				// minus that point.
				int maskix = (((y - dstY) * maskStride) + (dx1 - dstX));
				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// E.g. sa=128 and a mask channel of 255 give (32640+127)/255=128.
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

					int faDivR = (mv >>> 16) & 0xff;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
					if (faR > 255) {
						faR = 255;
					}
					int faDivG = (mv >>> 8) & 0xff;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
					if (faG > 255) {
						faG = 255;
					}
					int faDivB = (mv) & 0xff;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;
					if (faB > 255) {
						faB = 255;
					}

					int fbDiv = 255;
					// 255*c/255 is just c for c in 0..255, so the tests below never pick 0 and
					// each factor is 255 minus the folded mask channel.
					int fbR = (255 * ((mv >>> 16) & 0xff) / 255);
					int fbG = (255 * ((mv >>> 8) & 0xff) / 255);
					int fbB = (255 * ((mv) & 0xff) / 255);

					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;

					// divide by 255 and round
					int dr = ((((dv >>> 16) & 0xff) * fbR) + 127)/255;
					int dg = ((((dv >>> 8) & 0xff) * fbG) + 127)/255;
					int db = (((dv & 0xff) * fbB) + 127)/255;

					// E.g. folded red 128 gives fbR=127, and a destination red of 200 becomes
					// (25400+127)/255=100; bits 24-31 of the stored word end up zero.
					dstRawStorage[dstix] = dr << 16 | dg << 8  | db;
					++dstix;
					++maskix;
				}
			}

		}
	}

}
