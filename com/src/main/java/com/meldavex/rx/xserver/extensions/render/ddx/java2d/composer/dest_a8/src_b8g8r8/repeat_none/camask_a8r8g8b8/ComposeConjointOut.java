/*
 * Rewrites each byte of an 8-bit alpha buffer in place with the conjoint Out result of an opaque
 * source scaled by a mask's per-pixel alpha, which is the top byte of each packed int. Source
 * pixels are never read. The source picture only bounds the area, through its size and surface
 * translation, while the mask is indexed from the destination origin. compose walks each box of
 * the clip region, trims it to the source extent and updates the pixels row by row.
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

public class ComposeConjointOut implements IComposer {
	/**
	 * Read as one int per pixel, with rows exactly its width wide. Its raster must be backed by a
	 * DataBufferInt or the cast in compose fails.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage) {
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

		// A negative source origin moves to 0 and the destination origin moves by the same amount,
		// so srcX -3 with dstX 10 becomes 0 and 13.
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
				// After the trim, dx1 is at least dstX, so the mask column dx1 - dstX starts at 0
				// or more.
				final int masks0 = (y - dstY) * maskStride + (dx1 - dstX);
				int maskix = masks0;

				for(int x = dx1;x < dx2;x++) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// fa == 1 - Da / Ma, clamped to 0 when Da / Ma > 1
					int faDivA = (mv >>> 24);
					// Zero mask alpha takes Integer.MAX_VALUE, so the next line sets faA to 0 and
					// the pixel becomes 0.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv & 0xFF)) / faDivA;
					faA = faA > 255 ? 0 : 255 - faA;

					// The source has no alpha, so its alpha counts as 255, Sa*Ma*Fa reduces to
					// Ma*faA, and Fb is 0. For example, Da 100 and Ma 200 give 25500/200 = 127,
					// so faA is 128 and the result is (25600 + 127)/255 = 100.
					int da = ((mv >>> 24) * faA + 127) / 255;

					dstRawStorage[dstix] = (byte)da;

					dstix ++;
					maskix ++;
				}
			}
		}
	}
}
