/*
 * Clears to zero each destination pixel that lies both in the clip and inside the source picture's
 * bounds, once those bounds are moved to the destination offset. compose takes the destination's
 * int buffer and the mask raster, and uses the whole destination drawable as the clip when none is
 * given. It folds a negative source origin into the destination origin, then walks the clip boxes
 * row by row. The source picture only supplies the bounds, and its pixels are never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointOut implements IComposer {
	/**
	 * Mask held as one int per pixel; its pixel (0,0) lines up with the destination origin
	 * dstX/dstY.
	 */
	private final BufferedImage maskImage;
	public ComposeDisjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;

	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
	                    Region dstClipOnSurface, int srcX, int srcY, int dstX,
	                    int dstY) {
		IDDXDrawable surfaceOwner;
		ISurfaceBuffer surfaceBuffer;
		surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		final int[] maskRawStorage = ((DataBufferInt) (maskImage.getData().getDataBuffer())).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		if (srcX < 0) {
			// A negative source origin moves the destination origin by the same amount, so dstX -
			// srcX is kept: srcX=-3, dstX=10 becomes srcX=0, dstX=13, and the offset is 13 both
			// times.
			dstX = dstX - srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY = dstY - srcY;
			srcY = 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// Exclusive right and bottom edges of the source, in surface coordinates after the surface
		// translation is added.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		// Each box is cut to the source rectangle shifted by toDestX/toDestY; a box that misses it
		// ends with dx1 >= dx2 or dy1 >= dy2, and nothing is written for it.
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Src Picture box on dst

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
				int dstix = (y * dstStride) + dx1;

				// The trimming keeps dx1 >= dstX and dy1 >= dstY, so the mask column and row start
				// at zero or above.
				int maskix = (( y - dstY ) * maskStride) + ( dx1 - dstX );
				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
					int mv = (maskRawStorage[maskix]);

					// All four bytes of the pixel become zero.
					dstRawStorage[dstix] = 0;
				}
			}
		}
	}
}
