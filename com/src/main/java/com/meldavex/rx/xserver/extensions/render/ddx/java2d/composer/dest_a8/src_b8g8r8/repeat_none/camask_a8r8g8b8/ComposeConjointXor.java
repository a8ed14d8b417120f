/*
 * Replaces each 8-bit destination alpha, in place, with the conjoint Xor of an opaque source and
 * the existing value, the source being weighted by a mask's per-pixel alpha from the top byte of
 * each packed int. Both blend factors come from the ratio of destination to mask alpha. Source
 * pixels are not read. The source only limits the area by its size and surface translation, and
 * compose walks each trimmed clip box row by row.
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

public class ComposeConjointXor implements IComposer {
	/**
	 * Mask read as packed ints through its DataBufferInt, one per pixel, with rows exactly its
	 * width wide.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage) {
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

		// A missing clip means the whole drawable extent.
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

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
				// The mask row and column are taken from the destination origin dstY and dstX, not
				// from the source coordinates.
				final int masks0 = (y - dstY) * maskStride + (dx1 - dstX);
				int maskix = masks0;

				for(int x = dx1;x < dx2;x++) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// fa == 1 - Da / Ma, clamped to 0 when Da / Ma > 1
					int faDivA = (mv >>> 24);
					// Ma 0 takes Integer.MAX_VALUE, giving faA 0, while Da 0 gives faA 255.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv & 0xFF)) / faDivA;
					faA = faA > 255 ? 0 : 255 - faA;

					// fb == 1 - Ma / Da, clamped to 0 when Ma / Da > 1
					int fbDiv = (dv & 0xFF);
					// Da 0 takes Integer.MAX_VALUE, giving fbA 0, so Da 0 with Ma 90 yields da 90.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (mv >>> 24)) / fbDiv;
					fbA = fbA > 255 ? 0 : 255 - fbA;

					// Rounded divide by 255 of Ma*Fa + Da*Fb. For example, Da 100 and Ma 200 give
					// faA 128. Then 51000/100 = 510 > 255, so fbA is 0, and (25600 + 127)/255 =
					// 100.
					int da = ((((mv >>> 24) * faA) + ((dv & 0xFF) * fbA)) + 127) / 255;
					// Caps the sum at 255 before the narrowing cast.
					if (da > 255) da = 255;

					dstRawStorage[dstix] = (byte)da;

					dstix ++;
					maskix ++;
				}
			}
		}
	}
}
