/*
 * Multiplies each destination colour channel in place by its mask channel and leaves alpha as it
 * was. Only the source drawable's bounds are read. compose trims each clip box to the source
 * rectangle moved into destination space. It then walks destination and mask rows with indices
 * that advance together, with the mask's top-left at (dstX, dstY).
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

public class ComposeInReverse implements IComposer {
	/**
	 * Int-packed mask whose low byte weights red, bits 8-15 green and bits 16-23 blue.
	 */
	private final BufferedImage maskImage;

	public ComposeInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// The cast requires a DataBufferInt-backed mask; any other type throws ClassCastException.
		int[]maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Moving a negative source origin onto the destination keeps the clip aligned with the
		// source's top-left.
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

		int fbA, fbR, fbG, fbB;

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
				maskix = (y-dstY)*maskStride + (dx1-dstX);
				for (x = dx1; x < dx2; x++) {
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];

					// A factor of 255 keeps alpha: (a*255 + 127)/255 equals a for every a from 0
					// to 255.
					fbA = 255;
					fbR = mv & 0xFF;
					fbG = (mv>>>8) & 0xFF;
					fbB = (mv>>>16) & 0xFF;

					da = (((((dv >>> 24)) * fbA + 127) / 255));
					// Example: dest red 200 under mask red 128 gives (25600 + 127)/255 = 100.
					dr = (((((dv>>>16)&0xFF)) * fbR + 127) / 255);
					dg = (((((dv>>>8)&0xFF)) * fbG + 127) / 255);
					db = ((((dv&0xFF)) * fbB + 127) / 255);

					// Products divided by 255 stay within 0-255, so no clamp is needed before
					// packing.
					dstRawStorage[dstix] = ((da&0xFF) << 24) | ((dr&0xFF) << 16) | ((dg&0xFF) << 8) | (db&0xFF);
					++dstix;
					++maskix;
				}
			}
		}
	}
}
