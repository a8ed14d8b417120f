/*
 * Clears to zero every destination pixel that lies inside both the destination clip region and the
 * area the source covers once it is mapped onto the destination. compose finds that area from the
 * source size, its surface translation and the requested offsets, shifting a negative source
 * origin onto the destination first. The source's pixels themselves are never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
 * 0 0
 * 
 */
public class ComposeConjointIn implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		DataBufferInt maskSurfaceDataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
		int[] mis = maskSurfaceDataBuffer.getData();
		int misStride = maskImage.getWidth();

		// With no clip region, the destination drawable's whole extents serve as a single box.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// For srcY = -4 and dstY = 6, dstY becomes 10 and srcY becomes 0, so the cleared area
		// starts at the row where source row 0 lands.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		Iterator<Box> dstClipIt = dstClipOnSurface.iterator();

		while (dstClipIt.hasNext()) {
			Box dstClipBox = dstClipIt.next();

			int dx1 = dstClipBox.getX1();
			int dy1 = dstClipBox.getY1();
			int dx2 = dstClipBox.getX2();
			int dy2 = dstClipBox.getY2();

			// Clip to src boundaries
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			// Both factors are zero, so every covered pixel becomes 0
			for (int y = dy1; y < dy2; y++) {
				// Destination rows are dstStride ints apart; for example, stride 640 puts pixel
				// (5,2) at index 1285.
				int dstix = y * dstStride + dx1;
				int misix = (y - dstY) * misStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					int mv = mis[misix];

					// The whole int, top byte included, is written as 0, so the pixel turns black.
					dstRawStorage[dstix] = 0;
					dstix++;
					misix++;
				}
			}
		}

	}

}
