/*
 * Scales each destination pixel inside the clip by one source alpha and a component-alpha mask.
 * Each channel becomes the destination channel times the folded mask channel, divided by 255 and
 * rounded, so a folded mask of 0 clears the channel and a full mask with full alpha keeps it. The
 * single source byte is shared by every pixel, and the mask's origin lies at (dstX, dstY). Red
 * comes from mask bits 16-23 and blue from the low byte. A null clip means the drawable's full
 * extents.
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
 * Multiplies each destination channel by the source alpha times the mask channel in the same
 * position. The mask is read with red in bits 16-23 and blue in the low byte.
 */
public class ComposeConjointAtopReverse implements IComposer {



	private final BufferedImage maskImage;


	public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
				// With dstX=10, dstY=5, mask width 20, row y=7 and dx1=12 the first mask index is
				// 2*20+2=42; both indices then advance one per pixel.
				int maskix = (((y - dstY) * maskStride) + (dx1 - dstX));
				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// E.g. sa=255 and a mask channel of 255 fold to (65025+127)/255=255, while
					// sa=0 folds every channel to 0.
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

					int faDivR = (mv >>> 16) & 0xff;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
					if (faR > 255) {
						faR = 0;
					} else {
						faR = 255 - faR;
					}
					int faDivG = (mv >>> 8) & 0xff;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
					if (faG > 255) {
						faG = 0;
					} else {
						faG = 255 - faG;
					}
					int faDivB = (mv) & 0xff;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;
					if (faB > 255) {
						faB = 0;
					} else {
						faB = 255 - faB;
					}

					int fbDiv = 255;
					// 255*c/255 equals c for c in 0..255, so these clamps never change the factor.
					int fbR = (255 * ((mv >>> 16) & 0xff) / 255);
					if (fbR > 255) {
						fbR = 255;
					}
					int fbG = (255 * ((mv >>> 8) & 0xff) / 255);
					if (fbG > 255) {
						fbG = 255;
					}
					int fbB = (255 * ((mv) & 0xff) / 255);
					if (fbB > 255) {
						fbB = 255;
					}


					// divide by 255 and round
					int dr = ((((dv >>> 16) & 0xff) * fbR) + 127)/255;
					int dg = ((((dv >>> 8) & 0xff) * fbG) + 127)/255;
					int db = (((dv & 0xff) * fbB) + 127)/255;

					// E.g. folded green 255 and destination green 100 give (25500+127)/255=100;
					// bits 24-31 of the stored word come out zero.
					dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
					++dstix;
					++maskix;
				}
			}

		}
	}

}
