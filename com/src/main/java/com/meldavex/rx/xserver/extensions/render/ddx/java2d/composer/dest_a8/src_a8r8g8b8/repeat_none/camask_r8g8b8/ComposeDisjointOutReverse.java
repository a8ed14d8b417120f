/*
 * Each destination alpha byte is scaled by a factor taken from both alphas, then divided by 255
 * with rounding. compose maps destination pixels to source ARGB int pixels through a fixed offset.
 * It walks each clip box, or the whole drawable when the clip is null, and trims each box to the
 * source extent before walking its rows. The source and mask indices advance in step with the
 * destination index, one element per pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Writes the disjoint-out-reverse alpha into an 8-bit alpha destination. The source alpha sets the
 * factor, and the source picture bounds the area that is written.
 */
public class ComposeDisjointOutReverse implements IComposer {

	/**
	 * compose reads this as int-packed pixels, using the image width as the row stride.
	 */
	private final BufferedImage maskImage;
	
	
	public ComposeDisjointOutReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		// Each source pixel is one int with alpha in the top byte, so the source stride counts
		// ints, not bytes.
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A null clip is replaced by the full drawable extent.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Clamping the source origin at 0 shifts the destination by the same amount. For example,
		// srcY -2 with dstY 5 becomes srcY 0 with dstY 7.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		/* The sourcePicture is read with an offset compared to the
		 * output position.
		 */
		int toDestX = dstX - srcX;
		// This offset turns a destination row y into source row y - toDestY.
		int toDestY = dstY - srcY;

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// The lower bound here equals dstX, so the mask column dx1 - dstX starts at 0 or
			// higher.
			if (dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}

			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}

			// The upper bound is the source width plus its surface translation, moved into
			// destination space.
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}

			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}

			for(int y = dy1;y < dy2;y++) {
				int dstix = (y) * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				for(int x = dx1;x < dx2;x++) {
					final byte dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					int fbDiv = dv&255;
					int fbA;
					if (fbDiv == 0) {
						fbA = Integer.MAX_VALUE;
					} else {
						// For example, source alpha 100 over destination alpha 200 gives 155 * 255
						// / 200 = 197, then (39400 + 127) / 255 = 155.
						fbA = (255 - (srcRawStorage[srcix] >>> 24)) * 255 / fbDiv;
					}
					if (fbA > 255) fbA = 255;
					// fbA is min(255, (255 - sa) * 255 / alpha); a zero alpha makes the product 0.
					// An opaque source writes 0.
					int da = ((dv&255) * fbA + 127) / 255;

					// Storing the low 8 bits is enough because da is at most 255.
					dstRawStorage[dstix] = (byte) da;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}

}
