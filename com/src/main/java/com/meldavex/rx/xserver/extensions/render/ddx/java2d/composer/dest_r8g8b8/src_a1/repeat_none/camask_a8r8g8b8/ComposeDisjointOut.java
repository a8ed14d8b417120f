/*
 * Zeroes each destination pixel that lies inside both the clip region and the source picture's
 * rectangle moved into destination space. compose reads the destination's int storage and stride
 * and the mask pixels, and replaces a null clip with the drawable extents. It then shifts away
 * negative source offsets and walks each clip box row by row. A mask index runs in step with the
 * destination index, while the value written is always 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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
	 * Mask read as one int per pixel, with a row length equal to its width.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOut(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface ==  null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// If source is to much in negative offsets then:
		if (srcX < 0) {
			// Shifting the destination by the same amount keeps source and destination paired:
			// srcX -3 with dstX 10 becomes 0 with 13.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Right and bottom source edges are the drawable width and height plus the source surface
		// translation.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		int dx1, dy1, dx2, dy2;
		
		int maskix;
		for (Box box : dstClipOnSurface) {
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();
			
			// Because srcX + toDestX equals dstX, each box is cut at the destination origin and at
			// the source edge moved into destination space; a box left empty runs no rows.
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) 
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;
			
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// Mask pixel (0,0) lines up with destination (dstX, dstY).
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int mv = maskRawStorage[maskix];
					dstRawStorage[dstix] = 0;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
