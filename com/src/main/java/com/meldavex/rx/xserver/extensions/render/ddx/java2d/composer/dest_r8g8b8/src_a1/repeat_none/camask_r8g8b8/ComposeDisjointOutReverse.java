package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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
 * Computes a composed result of type B (out) A, where B is a surface wrapped by the provided Picture B,
 * and the side of A is specified by a mask. <br>
 * <br>
 * <br>
 * <h1>Invariance</h1> Invariant mask (A1 result already optimized <br>
 * <h1> Repeat </h1> Does not support repeat <br>
 * <h1> Translations </h1> Surfaces and masks have translations into them <br>
 * 
 * @see IComposer
 * 
 */
public class ComposeDisjointOutReverse implements IComposer {

	/** Mask to be picture composed. May have transforms applied on it, and translations within the mask. */
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Computes the following composition per colour component, where (M) is the componentwise mask. <br>
	 * <br>
	 * RSrc = (1 - M) * DST <br>
	 * <br>
	 */
	@Override
	public void compose(Picture srcP, Picture dstP, Region dstClipOnSurface, int xSrc, int ySrc, int xDst, int yDst) {
		/* ResourceId of dest surface information */
		IDDXDrawable dstDrawableData = dstP.getDrawable().getDDXDrawable();

		/* Get the storage for dst */
		ISurfaceBuffer dstSurfaceBuffer = dstDrawableData.getBuffer();
		// The surface must hold one int per pixel, or the cast throws ClassCastException. Results
		// are written straight into this array.
		int[] dstRawStorage = (int[]) dstSurfaceBuffer.getRawStorage();

		int dstStride = dstSurfaceBuffer.getStorageStride();

		// getData() returns a fresh copy of the mask on each call, and the cast needs an
		// int-backed image.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		/* If the clip is null, then clip to whole surface */
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstP.getDrawable().getDrawableExtents());
		}

		/** Move the source if it is beyond the top and left corners */
		if (xSrc < 0) {
			/*
			 * Move location, and do not advance source pointer starting
			 * location
			 */
			xDst -= xSrc;
			// Shifting xDst by the same amount keeps each destination pixel paired with the source
			// pixel it had. For example, xSrc = -4 and xDst = 0 give xSrc = 0 and xDst = 4.
			xSrc = 0;
		}

		if (ySrc < 0) {
			/*
			 * Move location, and do not advance source pointer starting
			 * location
			 */
			yDst -= ySrc;
			ySrc = 0;
		}

		/* Grab the translation from the surface */
		Point srcTranslation = PictureComposeJ2D.getSurfaceTranslation(srcP);
		
		/*
		 * The maxX and maxY source are set according to the image extents plus
		 * any translations for the sprite
		 */
		int maxXSrc = srcP.getDrawable().getWidth() + srcTranslation.x;
		int maxYSrc = srcP.getDrawable().getHeight() + srcTranslation.y;
		
		

		// With xSrc and ySrc now at least 0, xSrc + maskToDestX is xDst, so clipping starts no box
		// left of or above (xDst, yDst).
		int maskToDestX = xDst - xSrc;
		int maskToDestY = yDst - ySrc;

		// The source is one bit per pixel, most significant bit first; its stride is counted in bits.
		final ISurfaceBuffer srcBuffer = srcP.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride() << 5;
		/* Clip each destination box against the source */
		for (Box b : dstClipOnSurface) {
			int x1 = b.getX1();
			int y1 = b.getY1();
			int x2 = b.getX2();
			int y2 = b.getY2();

			/* Clip to the source surface */
			if (x1 < xSrc + maskToDestX) {
				x1 = xSrc + maskToDestX;
			}

			if (y1 < ySrc + maskToDestY) {
				y1 = ySrc + maskToDestY;
			}

			/* Clip to the source surface */
			if (x2 > maxXSrc + maskToDestX) {
				x2 = maxXSrc + maskToDestX;
			}

			if (y2 > maxYSrc + maskToDestY) {
				y2 = maxYSrc + maskToDestY;
			}

			/*
			 * Now that we have the clipped source surface coordinates, we can
			 * compose from (y1,y2) X's
			 */
			for (int y = y1; y < y2; y++) {
				/* Get the dst start offset for this row */
				int dstOffset = y * dstStride + x1;
				// Both offsets are non-negative here because x1 >= xDst and y >= yDst after
				// clipping. The mask stride is its width, so rows are taken as unpadded.
				int maskOffset = (y - yDst) * maskStride + (x1 - xDst);

				/*
				 * Now that we have a row dimension, adjust using the left
				 * offset
				 */
				for (int x = x1; x < x2; x++) {
					/* Grab components from each (ARGB) */
					int dV = dstRawStorage[dstOffset];
					// Source bit; sv times the mask is each channel's source alpha.
					int srcix = (y - maskToDestY) * srcStride + (x - maskToDestX);
					int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
					int mV = sv * maskRawStorage[maskOffset];

					/* fb = (1 - m) for each colour component */
					int fbDiv = 255;
					// Only the red, green and blue bytes of the mask are used, and its top byte is
					// ignored. The expression reduces to 255 - m, so m = 64 gives fb = 191.
					int fbR = (0xff * (0xff - ((mV & 0xff0000) >>> 16)) / fbDiv);
					int fbG = (0xff * (0xff - ((mV & 0xff00) >>> 8)) / fbDiv);
					int fbB = (0xff * (0xff - (mV & 0xff)) / fbDiv);

					/* Control for the case when fb exceeds 255 */
					if (fbR > 255) {
						fbR = 255;
					}

					if (fbG > 255) {
						fbG = 255;
					}

					if (fbB > 255) {
						fbB = 255;
					}

					/* Scale each destination component, rounding */
					int dR = (((dV & 0xff0000) >>> 16) * fbR + 127) / 255;
					// Adding 127 rounds to nearest: 200 * 191 + 127 = 38327, and 38327 / 255 =
					// 150. The written pixel always has a zero top byte.
					int dG = (((dV & 0xff00) >>> 8) * fbG + 127) / 255;
					int dB = ((dV & 0xff) * fbB + 127) / 255;

					/* Set the destination pixel */
					dstRawStorage[dstOffset] = (dR << 16) | (dG << 8) | dB;

					/* Advance dst and mask offsets */
					dstOffset++;
					maskOffset++;
				}

			}

		}

	}
}
