package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * The conjoint xor of a source and a destination with a contiguous component
 * alpha mask of dimension M x N, to a destination of dimensions W x H.
 */
public class ComposeConjointXor implements IComposer {

	/** Mask image holding the component alpha values. */
	private final BufferedImage maskImage;

	public ComposeConjointXor(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Composes only where the clip meets the source rectangle placed at (dstX, dstY). The mask
	 * must cover that area, indexed from (dstX, dstY).
	 */
	@Override
	public void compose(
			final Picture srcPicture,
			final Picture dstPicture,
			Region dstClipOnSurface, 
			int srcX, int srcY, int dstX, int dstY) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		/* Get the bit depth buffer holding the destination surface ... */
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		/* Get the bit depth buffer holding the source surface... */
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		/* Get the bit depth buffer holding the mask surface... */
		final int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		// getData() returns a copy of the mask raster. Rows are assumed to be exactly width ints
		// with one int per pixel.
		final int maskStride       =  maskImage.getWidth();

		/* Fetch the clip if specified, else use the full surface extents... */
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}
		
		/* Calculate the drawing extents to compose in's device destination 
		 * boundaries considering the valid pixels in the source image if any... */
		if (srcX < 0) {
			// Moving the destination origin by the same amount keeps source and destination pixels
			// paired while dropping source columns below zero.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		/* Calculate the destination extents of the source afresh ... */
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Offset from source to destination coordinates, e.g. srcY 3 and dstY 10 give 7.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		for (final Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Limits the box to the source rectangle in destination space. A box outside it leaves
			// dx1 >= dx2 or dy1 >= dy2, so no pixel is touched.
			if (dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}

			for (int y = dy1; y < dy2; y++) {
				int srcix =  (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix =  y * dstStride + dx1;
				// The clamp keeps dx1 at or past dstX and y at or past dstY, so the mask offset
				// stays non-negative.
				int maskix = (y -   dstY)  *  maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					/* Get the source, destination and mask pixels value... */
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					/*
					 * First calculate the Fa and Fb factors for the blend, 
					 * possibly clamped in each channel...
					 * Note: Clamping and the scale of 255 is must as this
					 * is used in memory as bytes in the ARGB 8 bit form... 
					 */
					final int faDivR = ((mv >>> 16)       ) & 0xFF;
					final int faDivG = ((mv >>>  8)       ) & 0xFF;
					final int faDivB = ((mv       )       ) & 0xFF;

					/* Division by zero shall result in a max integer value! */
					int faR = (faDivR == 0 ? Integer.MAX_VALUE : 255*255 / faDivR);
					int faG = (faDivG == 0 ? Integer.MAX_VALUE : 255*255 / faDivG);
					int faB = (faDivB == 0 ? Integer.MAX_VALUE : 255*255 / faDivB);

					// The MAX_VALUE branch avoids dividing by zero. A quotient over 255 clamps the
					// factor to 0, e.g. a component of 128 gives 65025 / 128 = 508 and a factor of
					// 0.
					faR = (faR > 255 ? 0 : 255 - faR);
					faG = (faG > 255 ? 0 : 255 - faG);
					faB = (faB > 255 ? 0 : 255 - faB);

					int fbDiv = 255;
					int fbR = fbDiv * (((sv >>> 24) * ((mv >>> 16) & 0xFF) + 127) / 255) / fbDiv;
					int fbG = fbDiv * (((sv >>> 24) * ((mv >>>  8) & 0xFF) + 127) / 255) / fbDiv;
					int fbB = fbDiv * (((sv >>> 24) * ((mv       ) & 0xFF) + 127) / 255) / fbDiv;

					// The first step yields the mask component times the source alpha, and 255 *
					// 255 fits in an int. This turns it into 255 minus that, e.g. 128 under an
					// opaque source gives 127.
					fbR = (fbR > 255 ? 0 : 255 - fbR);
					fbG = (fbG > 255 ? 0 : 255 - fbG);
					fbB = (fbB > 255 ? 0 : 255 - fbB);

					/* Apply the blending formula... */
					int dr = (((sv >>> 16) & 0xff) * faR + ((dv      ) & 0xff) * fbR + (127)) / 255;
					// Destination red is the low byte and blue is bits 16-23. With a mask of 128
					// and an opaque source (faR 0, fbR 127), a destination red of 200 becomes (200
					// * 127 + 127) / 255 = 100.
					if (dr > 255) dr = 255;
					int dg = (((sv >>>  8) & 0xff) * faG + ((dv >>>  8) & 0xff) * fbG + (127)) / 255;
					if (dg > 255) dg = 255;
					int db = (((sv       ) & 0xff) * faB + ((dv >>> 16) & 0xff) * fbB + (127)) / 255;
					if (db > 255) db = 255;

					/* Store the result in the destination memory... */
					dstRawStorage[dstix] = (db << 16) | ((dg << 8) | dr);

					// Source, destination and mask indices each advance one int per pixel. The
					// stored top byte is always 0.
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
