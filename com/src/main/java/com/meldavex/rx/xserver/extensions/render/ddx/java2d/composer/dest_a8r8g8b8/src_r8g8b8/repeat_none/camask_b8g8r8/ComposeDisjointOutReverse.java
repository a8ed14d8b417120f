/*
 * Scales each destination pixel in place, channel by channel, by min(1, (1 - mask)/dest alpha) and
 * never reads the source colour. The source drawable only limits which pixels are changed. compose
 * trims each clip box to the source rectangle placed in destination space. It then scans rows,
 * advancing the destination and mask indices together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointOutReverse implements IComposer {
	/**
	 * Per-channel mask kept for the composer's lifetime. The red weight is the low byte, green is
	 * bits 8-15 and blue is bits 16-23.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// The cast requires an int-packed mask raster; any other buffer type throws
		// ClassCastException.
		int[]maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin shifts the destination origin by the same amount: srcX -3 with
		// dstX 10 becomes srcX 0 with dstX 13.
		if (srcX<0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY<0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = (translation.x + srcPicture.getDrawable().getWidth());
		int srcY2 = (translation.y + srcPicture.getDrawable().getHeight());

		int toDestX = dstX-srcX;
		int toDestY = dstY-srcY;

		int dv,da,dr,dg,db,x,y,dstix,maskix,dx1,dy1,dx2,dy2;
		int mv;

		int fbA, fbR, fbG, fbB, fbDiv;

		for (Box box : dstClipOnSurface) {
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();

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

			for (y = dy1; y < dy2; y++) {
				dstix = y * dstStride + dx1;
				// The mask's top-left pixel lines up with (dstX, dstY), so the mask is indexed
				// relative to the destination origin.
				maskix = (y-dstY)*maskStride + (dx1-dstX);
				for (x = dx1; x < dx2; x++) {
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];

					fbDiv = (dv >>> 24);
					// The alpha factor is 0 whenever dest alpha is nonzero. With dest alpha 0 it
					// clamps to 255 but multiplies zero, so the stored alpha is always 0.
					fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0) / fbDiv;
					// Example: dest alpha 128 with mask red 0 gives 65025/128 = 508, clamped to
					// 255. Mask red 255 gives 0.
					fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255-(mv & 0xFF))) / fbDiv;
					fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255-((mv>>>8) & 0xFF))) / fbDiv;
					fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255-((mv>>>16) & 0xFF))) / fbDiv;
					if (fbA > 255) fbA = 255;
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;

					// Adding 127 before dividing by 255 rounds the result: dest red 200 with
					// factor 255 gives 51127/255 = 200.
					da = ((((dv >>> 24)) * fbA + 127) / 255);
					dr = (((((dv>>>16)&0xFF)) * fbR + 127) / 255);
					dg = (((((dv>>>8)&0xFF)) * fbG + 127) / 255);
					db = ((((dv&0xFF)) * fbB + 127) / 255);

					dstRawStorage[dstix] = ((da&0xFF) << 24) | ((dr&0xFF) << 16) | ((dg&0xFF) << 8) | (db&0xFF);
					++dstix;
					++maskix;
				}
			}
		}
	}
}
