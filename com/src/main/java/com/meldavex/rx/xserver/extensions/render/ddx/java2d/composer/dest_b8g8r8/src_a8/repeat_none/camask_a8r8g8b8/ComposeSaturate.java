/*
 * Passes over a b8g8r8 destination surface inside the destination clip, limited to the area the
 * source covers once placed at dstX, dstY. For each pixel it reads the destination value and the
 * matching a8r8g8b8 mask pixel, then stores the destination's three channels back in the same
 * layout. The source picture supplies only its size, surface translation and origin; its pixel
 * storage is not read. With no clip, the drawable extents are used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_a8r8g8b8;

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

public class ComposeSaturate implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeSaturate(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		// A copy of the mask raster; the cast needs an int-backed image.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		Region clipRegion = dstClipOnSurface;
		if (clipRegion == null) {
			clipRegion = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Do srcX & srcY less than zero
		if (srcX < 0) {
			// A negative source origin moves to zero and shifts the destination by the same
			// amount, so srcY -4 with dstY 6 becomes 0 and 10.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		
		for (Box box : clipRegion) {
			int dx1 = box.getX1(); // min X, Inclusive
			int dy1 = box.getY1(); // min Y, Inclusive
			int dx2 = box.getX2(); // max X, Not Inclusive
			int dy2 = box.getY2(); // max Y, Not Inclusive
			
			// Each box is cut to [dstX, srcX2 + toDestX) by [dstY, srcY2 + toDestY). If nothing is
			// left, the row loop does not run.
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

			for (int y = dy1; y < dy2; ++y) {
				int dstix = y * dstStride + dx1;
				// Mask coordinates are the destination offset from dstX, dstY, with the mask width
				// as the stride.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x) {
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					
					final int faDivR = ((mv >>> 16) & 0xff);
					final int faDivG = ((mv >>> 8) & 0xff);
					final int faDivB = (mv & 0xff);
					
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR);
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG);
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB);
					
					if (faR > 255) {
						faR = 0xff;
					}
					if (faG > 255) {
						faG = 0xff;
					}
					if (faB > 255) {
						faB = 0xff;
					}

					final int dr = (dv & 0xff);
					final int dg = ((dv >>> 8) & 0xff);
					final int db = ((dv >>> 16) & 0xff);
					// Repacks the channels in b8g8r8 order; the destination's top byte comes back
					// as zero.
					dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);
					++dstix;
					++maskix;
				}
			}
		}
	}
}
