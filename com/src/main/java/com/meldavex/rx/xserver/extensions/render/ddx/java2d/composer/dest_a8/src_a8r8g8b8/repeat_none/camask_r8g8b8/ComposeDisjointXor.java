/*
 * For each pixel of an 8-bit alpha destination, this writes source alpha times one clamped factor
 * plus destination alpha times another, divided by 255 with rounding and capped at 255. One factor
 * divides by the source alpha and the other by the destination alpha. Each division has its own
 * zero branch, and both factors are clamped to 255. compose shifts negative source origins,
 * derives a fixed source-to-destination offset, and trims each clip box, or the whole drawable
 * when the clip is null, to the source extent. It then walks source, destination and mask indices
 * in step.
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

public class ComposeDisjointXor implements IComposer {

	/**
	 * The image must be int-packed, or the cast in compose throws. Its width is the mask stride.
	 */
	private final BufferedImage maskImage;
	
	
	public ComposeDisjointXor(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A null clip means the whole drawable extent.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// The destination absorbs a negative source origin. For example, srcX -3 with dstX 10
		// becomes srcX 0 with dstX 13.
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
		// Destination column x reads source column x - toDestX, and row y reads source row y -
		// toDestY.
		int toDestY = dstY - srcY;

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// The bound srcX + toDestX equals dstX, so trimming here also keeps mask offsets
			// non-negative.
			if (dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}

			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}

			// The source width and height plus the surface translation, shifted by the offset,
			// limit the right and bottom edges.
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}

			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}

			for(int y = dy1;y < dy2;y++) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = (y) * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for(int x = dx1;x < dx2;x++) {
					final int sv = srcRawStorage[srcix];
					final byte dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// This is 255 * (255 - destination alpha) / source alpha, clamped below; a zero
					// source alpha takes MAX_VALUE.
					int faA = (sv >>> 24) == 0 ? Integer.MAX_VALUE : (255 * (255-(dv&255))) / (sv >>> 24);
					// For example, source alpha 200 over destination alpha 150 gives 26775 / 200 =
					// 133, which stays below the clamp.
					if (faA > 255) faA = 255;

					int fbDiv = dv&255;
					int fbA;
					// Branching on zero avoids an ArithmeticException. A zero alpha gives fbA 255
					// after the clamp, and any other alpha gives (255 - source alpha) * 255 / alpha.
					if (fbDiv == 0) {
						fbA = Integer.MAX_VALUE;
					} else {
						fbA = (255 - (sv >>> 24)) * 255 / fbDiv;
					}
					// For the same pixels, (55 * 255) / 150 gives 93.
					if (fbA > 255) fbA = 255;

					// For the same pixels, (200 * 133 + 150 * 93 + 127) / 255 = 40677 / 255 = 159.
					int da = ((sv >>> 24)*faA +(dv&255) * fbA + 127) / 255;
					if (da > 255) da = 255;

					// The low 8 bits hold da in full, because the cap keeps it at 255 or below.
					dstRawStorage[dstix] = (byte) da;
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}

}
