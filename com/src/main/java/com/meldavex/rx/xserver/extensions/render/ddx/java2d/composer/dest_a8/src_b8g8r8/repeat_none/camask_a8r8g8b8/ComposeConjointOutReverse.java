/*
 * Rewrites each byte of an 8-bit alpha buffer in place with the conjoint OutReverse result, which
 * depends only on the existing byte and the alpha of a packed int mask. The source's pixels are
 * never read, and only its size and surface translation limit the area. The mask is indexed
 * relative to the destination origin. compose walks each clip box row by row, after trimming it to
 * the source extent, and uses the whole drawable when no clip is given.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;		
	}	

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();										

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();			
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		// Without a clip region, the full drawable extent is used as a single region.
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}				

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// srcX + toDestX equals dstX, so the trims below confine each box to the source rectangle
		// placed at the destination origin. A box left empty runs no iterations.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();				

			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;										

			for (int y = dy1;y < dy2;y ++) {
				final int dsts0 = y * dstStride + dx1;
				int dstix = dsts0;
				final int masks0 = (y - dstY) * maskStride + (dx1 - dstX);
				int maskix = masks0;

				for(int x = dx1;x < dx2;x++) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// fb == 1 - Ma / Da, clamped to 0 when Ma / Da > 1
					int fbDiv = (dv & 0xFF);
					// Da 0 takes Integer.MAX_VALUE, so fbA becomes 0. Ma 0 gives fbA 255, which
					// leaves Da unchanged after rounding.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (mv >>> 24)) / fbDiv;
					fbA = fbA > 255 ? 0 : 255 - fbA;

					// Example: Da 200 and Ma 100 give 25500/200 = 127 and fbA 128, so (25600 +
					// 127)/255 = 100.
					int da = (((dv & 0xFF) * fbA) + 127) / 255;

					dstRawStorage[dstix] = (byte)da;

					dstix ++;
					maskix ++;
				}
			}
		}
	}
}
