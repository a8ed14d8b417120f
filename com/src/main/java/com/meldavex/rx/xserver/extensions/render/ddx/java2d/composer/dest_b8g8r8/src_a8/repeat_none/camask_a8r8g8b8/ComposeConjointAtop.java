/*
 * Scales each covered channel of a b8g8r8 destination in place by 255 minus the mask channel times
 * the a8 source alpha. compose gathers the destination int buffer, a copy of the mask image's int
 * data and the source byte buffer. It fills a null clip with the drawable's extent and moves a
 * negative source origin to 0. Each clip box is then cut to the source's width and height in
 * destination space. Every covered pixel then gets its own factor per channel, built from the mask
 * pixel at the same offset from (dstX, dstY) and the source byte under it. The composer holds only
 * the mask image.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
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
 * Conjoint atop with a per-channel mask into b8g8r8. Each covered destination channel ends as
 * dst*(255-m)/255, m being the mask channel times the source alpha, the same result as ComposeAtop.
 */
public class ComposeConjointAtop implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointAtop(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(final Picture srcPicture,final Picture dstPicture, Region dstClipOnSurface,

			int srcX, int srcY,

			int dstX,	int dstY){

		//destInfo
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();


		// The mask must be int-backed, and its width is used as the row length in ints.
		final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// Without a clip, the destination drawable's full extent is used.
		if(dstClipOnSurface == null){
			final IRegionFactory fact = RegionFactory.getInstance();
			dstClipOnSurface =	fact.createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Pulling a negative source origin to 0 and pushing the destination origin by the same
		// amount keeps every source index non-negative.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// The source's exclusive far edges are its size plus the surface translation from
		// PictureComposeJ2D.
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		// Each box is clamped so that only pixels with source data behind them are touched. A box
		// outside the source becomes empty and is skipped.
		for(final Box box : dstClipOnSurface){
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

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



			for(int y=dy1;y<dy2;y++){
				int dstix = (y *dstStride) +dx1;
				// Mask rows and columns count from (dstX, dstY).
				int maskix = ((y-dstY) * maskStride)+(dx1 - dstX);
				for(int x=dx1;x<dx2;x++){

					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					// The source is one unsigned byte per pixel, found by undoing the destination
					// offset.
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

					//check fa
					final int faDivR = (mv >>> 16) & 255;
					final int faDivG = (mv >>> 8)& 255;
					final int faDivB = (mv)& 255;

					//periksa zero
					int faR,faG,faB;
					faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR;
					faG = faDivG ==0 ? Integer.MAX_VALUE : 65025  / faDivG;
					faB = faDivB ==0 ? Integer.MAX_VALUE : 65025 / faDivB;

					if(faR >255) faR = 255;
					if(faG >255) faG = 255;
					if(faB >255) faB = 255;

					//check fb
					final int fb = 255;
					int fbR,fbG,fbB;
					// This equals the mask byte times the source alpha and is at most 255, so fb
					// becomes 255 - m; m=64 gives 191.
					fbR = (255 * ((sa * ((mv >>> 16) & 255) + 127) / 255)) / 255;
					fbG = (255 * ((sa * ((mv >>> 8)& 255) + 127) / 255)) / 255;
					fbB = (255 * ((sa * ((mv)& 255) + 127) / 255)) / 255;


					fbR = fbR > 255 ?0:255-fbR;
					fbG = fbG > 255 ? 0 :255-fbG;
					fbB = fbB > 255 ? 0: 255-fbB;

					// Destination red is the low byte, blue bits 16-23, while mask red is bits
					// 16-23. A destination of 100 with a factor of 191 gives (19100 + 127) / 255 =
					// 75.
					final int dr = (((dv) & 255) * fbR + 127) /255;
					final int dg = (((dv >>> 8) & 255) * fbG + 127) /255;
					final int db = (((dv >>> 16) & 255) * fbB + 127) /255;


					// The result is written back in b8g8r8 order, with 0 in the top byte.
					dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
					dstix++;
					maskix++;
				}
			}


		}
	} // compose

}
