/*
 * Blends a source onto the destination's int backing array through a per-channel mask, visiting
 * each clip box row by row, with factors recomputed for every pixel and channel. compose resolves
 * the three backing arrays and strides, uses the drawable extents when no clip is given, and moves
 * a negative source origin onto the destination. It then trims each box to the span the source
 * covers. Each channel sum is rounded with +0x7f, divided by 255, clamped to a byte and packed
 * back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Conjoint form of the per-channel-mask compose. Both factors are ratios between destination alpha
 * and a mask channel, and the source's alpha counts as 0xff, scaled by the mask alpha.
 */
public class ComposeConjointAtop implements IComposer {

	/**
	 * The mask pixels are fetched from this image on every compose call. Its width is the row
	 * stride, and its origin lines up with the adjusted (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeConjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();

		IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
		int[] dstIntBacking = (int[]) dstBuffer.getRawStorage();
		int dstStride = dstBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcDrawable.getBuffer();
		int[] srcIntBacking = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskIntBacking = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A null clip means the whole destination drawable is visited.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin moves the destination by the same amount so source indexing
		// starts at 0. For example, srcX -3 with dstX 10 becomes srcX 0, dstX 13.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		/*
		 * this is the translation from xy coordinate system to the buffer coordinate system.
		 */
		Point surfaceOrigin = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		/*
		 * these are the extents of source picture in terms of buffer's coordinate system.
		 */
		int boundsX2 = srcPicture.getDrawable().getWidth() + surfaceOrigin.x;
		int boundsY2 = srcPicture.getDrawable().getHeight() + surfaceOrigin.y;

		// This offset maps a source coordinate into destination space, so srcX plus translateX
		// equals dstX.
		int translateX = dstX - srcX;
		int translateY = dstY - srcY;

		for (Box proposedBox : dstClipOnSurface) {

			int proposedX1 = proposedBox.getX1();
			int proposedY1 = proposedBox.getY1();
			int proposedX2 = proposedBox.getX2();
			int proposedY2 = proposedBox.getY2();

			// The left and top edges are pulled in to dstX and dstY, and the right and bottom
			// edges to the source extents shifted into destination space. A box that becomes empty
			// runs no rows.
			if (proposedX1 < (srcX + translateX))
				proposedX1 = (srcX + translateX);

			if (proposedY1 < srcY + translateY)
				proposedY1 = srcY + translateY;

			if (proposedX2 > (boundsX2 + translateX))
				proposedX2 = (boundsX2 + translateX);

			if (proposedY2 > (boundsY2 + translateY))
				proposedY2 = (boundsY2 + translateY);

			for (int y = proposedY1; y < proposedY2; y++) {

				/*
				 * calculate the starting index into the pixel buffer. we have a srcX non-zero index into source. we
				 * have a translation (translateX, translateY) from source -> destination -- so we offset by those.
				 */
				int srcOffset = (y - translateY) * srcStride + ((proposedX1 - translateX));
				int dstOffset = y * dstStride + (proposedX1);
				// Mask indices are measured from the adjusted (dstX, dstY), so each row starts at
				// the mask pixel under proposedX1.
				int maskOffset = (y - dstY) * maskStride + ((proposedX1 - dstX));

				int source;
				int mask;
				int dest;

				for (int x = proposedX1; x < proposedX2; x++) {

					source = srcIntBacking[srcOffset];
					dest = dstIntBacking[dstOffset];
					mask = maskIntBacking[maskOffset];

					final int fam, far, fag, fab;
					fam = mask >>> 24;
					far = (mask >>> 16) & 0xff;
					fag = (mask >>> 8) & 0xff;
					fab = mask & 0xff;

					// The source factor is 255 * destination alpha / mask channel, capped at 255,
					// and a zero mask channel takes the cap without dividing. For example,
					// destination alpha 128 with mask red 200 gives 32640 / 200 = 163, while mask
					// red 64 gives 510, capped to 255.
					int faA = fam == 0 ? Integer.MAX_VALUE : 255 * (dest >>> 24) / fam;
					int faR = far == 0 ? Integer.MAX_VALUE : 255 * (dest >>> 24) / far;
					int faG = fag == 0 ? Integer.MAX_VALUE : 255 * (dest >>> 24) / fag;
					int faB = fab == 0 ? Integer.MAX_VALUE : 255 * (dest >>> 24) / fab;

					if (faA > 255) {
						faA = 255;
					}
					if( faR > 255) {
						faR = 255;
					}
					
					if( faG > 255) {
						faG = 255;
					}
					if( faB > 255) {
						faB = 255;
					}
					

					int fbDest = (dest >>> 24);
					// The ratio is 255 * mask channel / destination alpha, and the factor becomes
					// 255 minus it, or 0 when the ratio exceeds 255 or the destination alpha is 0.
					// For example, mask red 64 over destination alpha 128 gives 127, so fbR is
					// 128; mask red 200 gives 398, so fbR is 0.
					int fbA = fbDest == 0 ? Integer.MAX_VALUE : 255 * (mask >>> 24) / fbDest;
					int fbR = fbDest == 0 ? Integer.MAX_VALUE : 255 * ((mask >>> 16) & 0xff) / fbDest;
					int fbG = fbDest == 0 ? Integer.MAX_VALUE : 255 * ((mask >>> 8) & 0xff) / fbDest;
					int fbB = fbDest == 0 ? Integer.MAX_VALUE : 255 * (mask & 0xff) / fbDest;

					fbA = fbA > 255 ? 0 : (0xff - fbA);
					fbR = fbR > 255 ? 0 : (0xff - fbR);
					fbG = fbG > 255 ? 0 : (0xff - fbG);
					fbB = fbB > 255 ? 0 : (0xff - fbB);
					
					int rA = ((mask >>> 24) * faA + (dest >>> 24) * fbA + 0x7f) / 0xff;
					if (rA > 255) {
						rA = 255;
					}
					// Worked red example: source 200 with mask 64 masks to 50, faR 255, and
					// destination red 100 with fbR 128 gives (12750 + 12800 + 127) / 255 = 100.
					int rR = (((((source >>> 16) & 0xff) * ((mask >>> 16) & 0xff) + 0x7f) / 0xff) * faR + ((dest >>> 16) & 0xff) * fbR + 0x7f) / 0xff;
					if (rR > 255) {
						rR = 255;
					}
					int rG = (((((source >>> 8) & 0xff) * ((mask >>> 8) & 0xff) + 0x7f) / 0xff) * faG + ((dest >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
					if (rG > 255) {
						rG = 255;
					}
					int rB = ((((source & 0xff) * (mask & 0xff) + 0x7f) / 0xff) * faB + (dest & 0xff) * fbB + 0x7f) / 0xff;
					if (rB > 255) {
						rB = 255;
					}

					// Every channel was clamped to 0..255, so the shifted fields cannot overlap.
					dstIntBacking[dstOffset] = (rA << 24 | rR << 16 | rG << 8 | rB);

					srcOffset++;
					dstOffset++;
					maskOffset++;
				}
			}

		}

	}

}
