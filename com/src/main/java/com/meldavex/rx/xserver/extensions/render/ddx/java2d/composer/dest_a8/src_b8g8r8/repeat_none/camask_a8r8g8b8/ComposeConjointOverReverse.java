/*
 * Adds to each 8-bit destination alpha, in place, the conjoint share of an opaque source weighted
 * by a mask's per-pixel alpha, which is the top byte of each packed int. Source pixels are not
 * read. The source only bounds the area through its size and surface translation, and the mask is
 * indexed from the destination origin. compose trims each clip box, or the whole drawable when no
 * clip is given, to the source extent and walks it row by row.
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

/**
 * Conjoint OverReverse onto an 8-bit alpha destination: the destination term is kept at full
 * weight and the source adds Ma * Fa.
 */
public class ComposeConjointOverReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;		
	}	

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();										

		// The mask raster must be backed by a DataBufferInt, and its stride is taken to be the
		// image width.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();			
		int maskStride = maskImage.getWidth();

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

			// Each box is clipped to the source rectangle mapped to destination space. srcX +
			// toDestX is dstX, which also keeps the mask column below non-negative.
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

					// fa == 1 - Da / Ma, clamped to 0 when Da / Ma > 1
					int faDivA = (mv >>> 24);
					// Ma 0 takes Integer.MAX_VALUE, so faA is 0 and the destination keeps Da. Da
					// at or above Ma also gives faA 0.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv & 0xFF)) / faDivA;
					faA = faA > 255 ? 0 : 255 - faA;

					// Source alpha counts as 255, so its term is Ma * faA. For example, Da 100 and
					// Ma 200 give faA 128 and da 100 + 100 = 200.
					int da = ((mv >>> 24) * faA + 127) / 255 + (dv & 0xFF);
					// Ma 255 and Da 50 give faA 205 and 205 + 50 = 255. The clamp keeps the sum in
					// byte range before the cast.
					if (da > 255) da = 255;

					dstRawStorage[dstix] = (byte)da;

					dstix ++;
					maskix ++;
				}
			}
		}
	}
}
