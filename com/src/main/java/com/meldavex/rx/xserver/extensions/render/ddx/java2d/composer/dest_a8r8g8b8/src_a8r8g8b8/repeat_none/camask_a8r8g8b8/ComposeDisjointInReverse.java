/*
 * Scales each destination pixel by a per-channel reverse disjoint in factor derived from the
 * A8R8G8B8 mask and the destination alpha. The source factor is zero. The source picture supplies
 * only its bounds and origin for clipping, and its pixels are never read. Clip boxes, or the
 * destination extents when no clip is given, are trimmed to the source rectangle mapped into
 * destination space before the destination and mask rows are walked together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointInReverse implements IComposer {
	/**
	 * Per-channel mask read through a DataBufferInt cast; it is indexed from the destination
	 * origin using its width as stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Only the destination array is fetched; it must be int[] ARGB storage.
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
				dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is still normalised here because it moves dstX/dstY, which set
		// both the clip limits and the mask origin.
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1(), dy1 = box.getY1();
			int dx2 = box.getX2(), dy2 = box.getY2();
			
			// The source rectangle bounds the affected area even though no source pixel is read;
			// an empty result skips the box.
			if(dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			if(dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}

			if(dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if(dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}
			
			for(int y = dy1 ; y < dy2 ; y++) {
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for(int x = dx1 ; x < dx2 ; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// (1 - mask) / dst.a, per channel
					int fbDiv = dv >>> 24;
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (mv >>> 24)) / fbDiv;
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - ((mv >>> 16) & 0xff)) / fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - ((mv >>> 8) & 0xff)) / fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - ((mv) & 0xff)) / fbDiv;
					
					// fb = 1 - min(1, (1 - mask) / dst.a). Example: dst alpha 200, mask 100 gives
					// 255*155/200 = 197, so fb = 58.
					fbA = fbA > 255 ? 0 : 255 - fbA;
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;

					// fa = 0;
					// dest = sv * fa + dv * fb
					int da = ((dv >>> 24) * fbA + 127) / 255;
					int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
					int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
					int db = (((dv) & 0xff) * fbB + 127) / 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
