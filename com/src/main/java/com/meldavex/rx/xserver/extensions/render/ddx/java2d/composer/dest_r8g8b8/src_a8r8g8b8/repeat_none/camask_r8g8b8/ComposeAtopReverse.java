/*
 * Scales an r8g8b8 destination surface in place by a per-channel mask and the source alpha, with
 * no source color entering the result. compose takes the raw int arrays of the three images, falls
 * back to the full destination when no clip is given, trims each clip box to the area the placed
 * source covers, and rewrites each pixel there once. A channel never gets brighter, and mask 0 or
 * a fully transparent source turns it black.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
import java.util.Iterator;

/**
 * Scales each destination channel by the source alpha times the matching mask channel, so under an
 * opaque source mask 255 keeps it and mask 0 clears it. Only the source alpha is read; the source
 * extent also bounds the area.
 */
public class ComposeAtopReverse implements IComposer {
	/**
	 * Must be backed by a DataBufferInt; its width is the row length, and mask pixel (0, 0) falls
	 * on destination (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// A null clip means the whole destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Moving a negative source start to 0 pushes the destination and mask start forward by the
		// same amount, keeping source and destination aligned.
		if (srcX < 0) { dstX -= srcX; srcX = 0; }
		if (srcY < 0) { dstY -= srcY; srcY = 0; }

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		Iterator<Box> boxIterator = dstClipOnSurface.iterator();
		while (boxIterator.hasNext()) {
			Box box = boxIterator.next();
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Each box is cut to the placed source, for example srcX 0, dstX 10 and a source 50
			// wide cut 0 to 100 down to 10 to 60; a box cut to nothing runs no rows.
			if (dx1 < (srcX+toDestX)) dx1 = (srcX+toDestX);
			if (dy1 < (srcY+toDestY)) dy1 = (srcY+toDestY);
			if (dx2 > (srcX2+toDestX)) dx2 = (srcX2+toDestX);
			if (dy2 > (srcY2+toDestY)) dy2 = (srcY2+toDestY);

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];

					int mv = maskRawStorage[maskix];
					int sa = srcRawStorage[srcix] >>> 24;
					// The factor is floored: alpha 128 with mask 255 gives 128, and destination
					// 200 then becomes (25600+127)/255 = 100.
					int fbR = (sa * ((mv >>> 16) & 0xFF) / 255);
					int fbG = (sa * ((mv >>> 8) & 0xFF) / 255);
					int fbB = (sa * (mv & 0xFF) / 255);

					// Channel 200 under an opaque source with mask 128 gives (200*128+127)/255 =
					// 100. The product never exceeds 255*255, so no cap is needed.
					int dr = (((((dv >>> 16) & 0xFF) * fbR) + 0x7F) / 255);
					int dg = (((((dv >>> 8) & 0xFF) * fbG) + 0x7F) / 255);
					int db = (((((dv) & 0xFF) * fbB) + 0x7F) / 255);

					// The top byte is written as zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					dstix++;
					maskix++;
					srcix++;
				}
			}
		}
	}

}
