/*
 * Composites an a8r8g8b8 source's alpha into a b8g8r8 surface buffer under a b8g8r8 per-channel
 * mask. Each destination colour byte is multiplied by 255 minus the source alpha times the
 * matching mask byte. compose cuts each clip box to the source rectangle mapped into the
 * destination, then steps the destination, mask and source indices together along each row,
 * writing in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * Per channel, scales a b8g8r8 destination by one minus the source alpha times a b8g8r8
 * component-alpha mask. Only the source alpha is read; the source size bounds the area.
 */
public class ComposeXor implements IComposer {
	/**
	 * Mask pixels pack red in the low byte, green next and blue in bits 16 to 23, the same layout
	 * as the destination, so the same shifts pair them up.
	 */
	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}
	

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// getData returns a copy of the raster, so the mask is read from a snapshot. The cast
		// fails unless the image is int-backed, and the row stride is taken as the image width.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin moves to zero and the destination shifts by the same amount:
		// srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
		if (srcX < 0) {
			dstX -= srcX;

			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;

			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
		int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);

		// This is the offset from a source coordinate to its destination coordinate, so srcX +
		// toDestX equals dstX, the left edge of the drawn area.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// If cutting the box leaves dx1 at or past dx2, the loops below run zero times.
			if (dx1 < (srcX + toDestX)) {
				dx1 = (srcX + toDestX);
			}

			if (dy1 < (srcY + toDestY)) {
				dy1 = (srcY + toDestY);
			}

			if (dx2 > (srcX2 + toDestX)) {
				dx2 = (srcX2 + toDestX);
			}

			if (dy2 > (srcY2 + toDestY)) {
				dy2 = (srcY2 + toDestY);
			}

			for (int y = dy1; y < dy2; y++) {
				int dstix = (y * dstStride) + dx1;
				// The mask is addressed from dstX,dstY; after the clamps its first drawn row and
				// column are never negative.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				
				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					int sa = srcRawStorage[srcix] >>> 24;

					// This factor truncates rather than rounds: alpha 255 and mask 64 give 255 -
					// 64 = 191.
					int fbR = 255 - sa * (mv & 0xff) / 255;
					int fbG = 255 - sa * ((mv >>> 8) & 0xff) / 255;
					int fbB = 255 - sa * ((mv >>> 16) & 0xff) / 255;

					// Adding 127 rounds to nearest: destination 200, mask 64 under an opaque source
					// gives (200 * 191 + 127) / 255 = 150.
					int dr = (((dv & 0xff) * fbR) + 127) / 255;
					int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
					int db = ((((dv >>> 16) & 0xff) * fbB) + 127) / 255;

					// Only the three colour bytes are written; the top byte of the destination
					// word becomes zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
					
					dstix++;
					maskix++;
					srcix++;
				}
			}

		}
	}

}
