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
 * The conjoint reverse-over of a source and a destination with a contiguous
 * component alpha mask of dimension M x N, to a destination of dimensions W x H.
 */
public class ComposeConjointOverReverse implements IComposer {

	/** Mask image holding the component alpha values. */
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Writes only pixels inside both the clip and the source rectangle placed at (dstX, dstY).
	 * Every such pixel must also exist in the mask, which is indexed from (dstX, dstY).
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
		// getData() returns a copy of the mask raster, so the mask is only read here. Rows are
		// taken as exactly width ints, one int per pixel.
		final int maskStride       =  maskImage.getWidth();

		/* Fetch the clip if specified, else use the full surface extents... */
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}
		
		/* Calculate the drawing extents to compose in's device destination 
		 * boundaries considering the valid pixels in the source image if any... */
		if (srcX < 0) {
			// Moving the destination origin by the same amount keeps each source pixel on the same
			// destination pixel while skipping source columns left of zero.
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

			// Clamps the box to the source rectangle in destination space. A box wholly outside
			// ends with dx1 >= dx2 or dy1 >= dy2 and draws nothing.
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
				// After the clamp dx1 is at least dstX and y at least dstY, so the mask offset is
				// never negative.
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

					// A zero component takes the MAX_VALUE branch, so nothing divides by zero. Any
					// quotient above 255 clamps the factor to 0, e.g. a component of 255 gives
					// 65025 / 255 = 255 and a factor of 0.
					faR = (faR > 255 ? 0 : 255 - faR);
					faG = (faG > 255 ? 0 : 255 - faG);
					faB = (faB > 255 ? 0 : 255 - faB);

					/* Apply the blending formula... */
					int dr = (((sv >>> 16) & 0xff) * faR + 255 * ((dv      ) & 0xff) + (127)) / 255;
					// The destination is B8G8R8: red is its low byte and blue is bits 16-23, the
					// reverse of the source. Adding 127 rounds to nearest. With a factor of 0 the
					// channel keeps its value, e.g. (255 * 200 + 127) / 255 = 200.
					if (dr > 255) dr = 255;
					int dg = (((sv >>>  8) & 0xff) * faG + 255 * ((dv >>>  8) & 0xff) + (127)) / 255;
					if (dg > 255) dg = 255;
					int db = (((sv       ) & 0xff) * faB + 255 * ((dv >>> 16) & 0xff) + (127)) / 255;
					if (db > 255) db = 255;

					/* Store the result in the destination memory... */
					dstRawStorage[dstix] = (db << 16) | ((dg << 8) | dr);

					// All three indices step one int per pixel. The stored pixel always has a top
					// byte of 0.
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
