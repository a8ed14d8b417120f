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
 * Computes a composed result of type A (out) B, where B is a surface wrapped by the provided Picture B,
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
public class ComposeDisjointOut implements IComposer {

	/** Mask to be picture composed. May have transforms applied on it, and translations within the mask. */
	private final BufferedImage maskImage;

	public ComposeDisjointOut(BufferedImage maskImage) {
		// Only the reference is held. The pixels are read again on every compose call, so changes
		// made to the image between calls show up in the next call.
		this.maskImage = maskImage;
	}

	/**
	 * Computes the disjoint out composition. The destination has no alpha channel, so every pixel
	 * inside the clipped area is cleared.
	 */
	@Override
	public void compose(Picture srcP, Picture dstP, Region dstClipOnSurface, int xSrc, int ySrc, int xDst, int yDst) {
		/* ResourceId of dest surface information */
		IDDXDrawable dstDrawableData = dstP.getDrawable().getDDXDrawable();

		/* Get the storage for dst */
		ISurfaceBuffer dstSurfaceBuffer = dstDrawableData.getBuffer();
		int[] dstRawStorage = (int[]) dstSurfaceBuffer.getRawStorage();

		int dstStride = dstSurfaceBuffer.getStorageStride();

		// BufferedImage.getData() copies the whole image into a new Raster on each call. The cast
		// throws ClassCastException unless that copy is int-backed.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// Using the width as the stride assumes mask rows sit back to back with no padding.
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
			// Example: xSrc = -3 and xDst = 10 become xSrc = 0 and xDst = 13, so source and
			// destination stay paired, three pixels further right.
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
		
		

		// After the shifts above, xSrc + maskToDestX equals xDst, so the clip below keeps x1 >=
		// xDst and y1 >= yDst, and mask offsets are never negative.
		int maskToDestX = xDst - xSrc;
		int maskToDestY = yDst - ySrc;

		/* Clip each destination box against the source */
		for (Box b : dstClipOnSurface) {
			// A box lying wholly outside the source ends with x1 >= x2 or y1 >= y2, and the loops
			// then write nothing for it.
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
				// Mask row 0 and column 0 line up with destination (xDst, yDst). For example, x1 =
				// 15 with xDst = 13 starts at mask column 2.
				int maskOffset = (y - yDst) * maskStride + (x1 - xDst);

				/*
				 * Now that we have a row dimension, adjust using the left
				 * offset
				 */
				for (int x = x1; x < x2; x++) {
					/* Grab the mask pixel (ARGB) */
					int mV = maskRawStorage[maskOffset];

					/*
					 * The destination has no alpha channel, so (1 - ad) is 0
					 * and the result is always cleared
					 */
					int v = 0;

					/* Set the destination pixel */
					dstRawStorage[dstOffset] = v;

					/* Advance dst and mask offsets */
					dstOffset++;
					maskOffset++;
				}

			}

		}

	}
}
