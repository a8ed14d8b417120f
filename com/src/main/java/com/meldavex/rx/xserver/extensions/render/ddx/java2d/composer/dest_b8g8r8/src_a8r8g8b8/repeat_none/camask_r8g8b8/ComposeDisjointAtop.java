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
 * The disjoint atop of a source and a destination with a component alpha
 * mask, to a B8G8R8 destination.
 * 
 * Per channel, with Mk the mask component:
 * Fa = Mk == 0 ? 0 : 255
 * Fb = 255 - Sa * Mk / 255
 * Dst = min ((Sd * Mk / 255 * Fa + Dd * Fb + 127) / 255, 255)
 */
public class ComposeDisjointAtop implements IComposer {

	/** Mask image holding the component alpha values. */
	private final BufferedImage maskImage;

	public ComposeDisjointAtop(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Touches only pixels inside both the clip and the source rectangle placed at (dstX, dstY).
	 * The mask must hold every such pixel, indexed from (dstX, dstY).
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
		// getData() returns a copy of the mask raster, which is only read. Each row is taken as
		// width ints, one per pixel.
		final int maskStride       =  maskImage.getWidth();

		/* Fetch the clip if specified, else use the full surface extents... */
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}
		
		/* Calculate the drawing extents to compose in's device destination 
		 * boundaries considering the valid pixels in the source image if any... */
		if (srcX < 0) {
			// Moving the destination origin by the same amount keeps the pixel pairing while
			// skipping source columns left of zero.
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

		// Offset from source to destination coordinates, e.g. srcX 5 and dstX 20 give 15.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		for (final Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Clips the box to the source rectangle in destination space. If nothing is left, dx1
			// >= dx2 or dy1 >= dy2 and the loops do not run.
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
				// Because dx1 >= dstX and y >= dstY after the clamp, the mask offset is never
				// negative.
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
					int faR = (faDivR == 0 ? Integer.MAX_VALUE : 000*255 / faDivR);
					int faG = (faDivG == 0 ? Integer.MAX_VALUE : 000*255 / faDivG);
					int faB = (faDivB == 0 ? Integer.MAX_VALUE : 000*255 / faDivB);

					// The zero numerator makes Fa a step. A zero component takes MAX_VALUE and
					// ends at 0, while any other component gives 0 / x = 0 and ends at 255.
					faR = (faR > 255 ? 0 : 255 - faR);
					faG = (faG > 255 ? 0 : 255 - faG);
					faB = (faB > 255 ? 0 : 255 - faB);

					int fbDiv = 255;
					int fbR = fbDiv * (255 - (((sv >>> 24) * ((mv >>> 16) & 0xFF) + 127) / 255)) / fbDiv;
					int fbG = fbDiv * (255 - (((sv >>> 24) * ((mv >>>  8) & 0xFF) + 127) / 255)) / fbDiv;
					int fbB = fbDiv * (255 - (((sv >>> 24) * ((mv       ) & 0xFF) + 127) / 255)) / fbDiv;
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;

					/* Apply the blending formula... */
					int dr = (((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * faR + ((dv      ) & 0xff) * fbR + (127)) / 255;
					// The clamp keeps each channel within a byte. For example, mask 0x40 with an
					// opaque source red of 200 and a destination red of 200 gives (50 * 255 + 200 *
					// 191 + 127) / 255 = 200.
					if (dr > 255) dr = 255;
					int dg = (((((sv >>>  8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG + ((dv >>>  8) & 0xff) * fbG + (127)) / 255;
					if (dg > 255) dg = 255;
					int db = (((((sv       ) & 0xff) * (mv & 0xff) + 127) / 255) * faB + ((dv >>> 16) & 0xff) * fbB + (127)) / 255;
					if (db > 255) db = 255;

					/* Store the result in the destination memory... */
					dstRawStorage[dstix] = (db << 16) | ((dg << 8) | dr);

					// Each index steps one int per pixel. The destination is B8G8R8, so the stored
					// top byte is always 0.
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
