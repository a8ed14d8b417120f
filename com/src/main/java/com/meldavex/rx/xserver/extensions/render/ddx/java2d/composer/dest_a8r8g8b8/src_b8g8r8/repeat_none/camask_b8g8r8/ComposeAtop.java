/*
 * Blends a source picture into an a8r8g8b8 destination buffer in place, using the ATOP rule with
 * each colour channel weighted by its own byte of the mask image held by the instance. The source
 * pixel holds red in bits 0-7, green in 8-15 and blue in 16-23, and no source alpha byte is read,
 * so only the destination alpha and the mask shape the blend. compose turns the clip into boxes,
 * moves a negative source origin onto the destination, and trims each box to the source's extent.
 * It then walks each box row by row, with source, destination and mask indexes advancing together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

/*
 * Composes using the ATOP operation with a per-channel (component alpha) mask.
 */
public class ComposeAtop implements IComposer {

	// -----------+-----------+------------+-----+---------
	// Operator   |  F(a)     |   F(b)     | D.A |  D.RGB
	// -----------+-----------+------------+-----+---------
	// CLEAR      |    0      |   0        |  0  | 0, 0, 0
	// SRC        |    1      |   0        |  1  | Sa, Sc
	// DST        |    0      |   1        |  1  | Da, Dc
	// OVER       |    1      |   (1-Sa)   |  1  | Sa, Sc + (1-Sa)*Dc
	// OVER_REV   |  (1-Da)   |   1        |  1  | (1-Da)*Sa + Da, (1-Da)*Sc + Dc
	// IN         |    Da     |   0        |  1  | Sa*Da, Sc*Da
	// IN_REV     |    0      |   Sa       |  1  | Sa*Da, Sa*Dc
	// OUT        |  (1-Da)   |   0        |  1  | Sa*(1-Da), Sc*(1-Da)
	// OUT_REV    |    0      |   (1-Sa)   |  1  | Da*(1-Sa), Dc*(1-Sa)
	// ATOP       |    Da     |  (1-Sa)    |  1  | Sa*Da, Sc*Da+Dc*(1-Sa)
	// ATOP_REV   |  (1-Da)   |    Sa      |  1  | Sa*(1-Da)+Da*Sa, Sc*(1-Da)+Dc*Sa
	// XOR        |  (1-Da)   |  (1-Sa)    |  1  | Sa*(1-Da)+Da*(1-Sa), Sc*(1-Da)+Dc*(1-Sa)
	private final BufferedImage maskImage;

	/**
	 * Keeps the mask for every later compose call; compose casts its data buffer to DataBufferInt,
	 * so the image must be int-backed.
	 */
	public ComposeAtop(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Overwrites every destination pixel inside both the clip and the source rectangle placed at
	 * dstX, dstY; all other pixels stay as they were.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		// The mask row length is taken as the image width; its low byte weights red, the next
		// green, and bits 16-23 blue.
		final int []maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		// With no clip, the whole drawable extent becomes the clip, so the box loop still runs.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin becomes zero and the destination origin shifts by the same
		// amount, keeping pixels paired: srcX -5 with dstX 10 becomes srcX 0 and dstX 15.
		if (srcX < 0) {
			dstX -= srcX;
			srcX  = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY  = 0;
		}

		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// A destination coordinate equals the source coordinate plus toDestX or toDestY.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Make sure box is within the source
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			// The far limits use the source size plus its surface translation; a box trimmed to
			// nothing leaves the loops below empty.
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1;y < dy2; y ++) {
				int srcix  = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// Mask coordinates count from the shifted destination origin, so mask column 0
				// lines up with dstX.
				int	maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x ++) {
					final int sv = srcRawStorage[srcix];
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// Fa is destination alpha; Fb per colour is 255 minus that channel's mask
					// byte, and Fb for alpha is zero, so the written alpha equals the old one.
					final int fa = (dv >>> 24);
					final int fbA = 0;
					final int fbR = 255 - (mv & 0xff);
					final int fbG = 255 - ((mv >>> 8) & 0xff);
					final int fbB = 255 - ((mv >>> 16) & 0xff);

					// Scale back to 0..255, rounding to nearest
					int da = ((255 * fa + (dv >>> 24) * fbA + 127) / 255);
					if (da > 255)
						da = 255;
					// Example: destination alpha 128, mask red 64 (Fb 191), source red 200,
					// destination red 100 gives (25600 + 19100 + 127) / 255 = 175. The sum can
					// reach 510, hence the cap.
					int dr = (((sv & 0xff) * fa + ((dv >>> 16) & 0xff) * fbR + 127) / 255);
					if (dr > 255)
						dr = 255;
					int dg = (((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
					if (dg > 255)
						dg = 255;
					int db = (((sv >>> 16) & 0xff) * fa + ((dv) & 0xff) * fbB + 127) / 255;
					if (db > 255)
						db = 255;

					// Packed back with alpha in the top byte, then red, green and blue.
					dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
					srcix ++;
					dstix ++;
					maskix ++;
				}
			}
		}
	}
}
