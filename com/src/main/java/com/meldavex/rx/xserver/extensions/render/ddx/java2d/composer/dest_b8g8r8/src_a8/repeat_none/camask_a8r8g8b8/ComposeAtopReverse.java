/*
 * Scales each covered channel of a b8g8r8 destination in place by the mask channel times the a8
 * source alpha. compose takes the destination int buffer, a snapshot of the mask image's int data
 * and the source byte buffer. It then visits every box of the clip region after cutting the box to
 * the source's rectangle in destination space. Inside a box, three indices advance together: the
 * destination index from the surface origin, the mask index from (dstX, dstY) and the source index
 * through the destination-minus-source offset. The mask image is the only instance state.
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
 * Reverse atop with a per-channel mask into a b8g8r8 surface. Each covered destination channel is
 * scaled by the matching mask channel times the source alpha. Only the source alpha is read; the
 * source's size also bounds the area.
 */
public class ComposeAtopReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeAtopReverse(final BufferedImage maskImage) {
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

		// getData copies the image into a Raster, so this array is read-only mask data. The width
		// serves as the stride, so each row must be exactly one int per pixel.
		final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// A null clip means the full drawable extent.
		if(dstClipOnSurface == null){
			final IRegionFactory fact = RegionFactory.getInstance();
			dstClipOnSurface =	fact.createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Source origins are kept at 0 or above by moving the destination origin the same
		// distance.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		// Each box is cut to [dstX, srcX2 + toDestX) by [dstY, srcY2 + toDestY). An empty box
		// leaves the inner loops with nothing to do.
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
				// The mask index starts at the box's offset from (dstX, dstY).
				int maskix = ((y-dstY) * maskStride)+(dx1 - dstX);
				for(int x=dx1;x<dx2;x++){

					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					// The source is one byte per pixel, masked to 0..255.
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

					// A factor of sa = 128 with mask red 200 is (25600 + 127) / 255 = 100, so a
					// full red of 255 becomes (25500 + 127) / 255 = 100.
					int fbR = (sa * ((mv >>> 16) & 255) + 127) / 255;
					int fbG = (sa * ((mv >>> 8)& 255) + 127) / 255;
					int fbB = (sa * ((mv)& 255) + 127) / 255;
					// A mask byte of 255 under an opaque source keeps the channel, since
					// (g*255+127)/255 = g. A mask byte of 0 clears it.
					final int dr = (((dv) & 255) * fbR + 127) /255;
					// The destination keeps red in the low byte and blue in bits 16-23, while the
					// mask keeps red in bits 16-23.
					final int dg = (((dv >>> 8) & 255) * fbG + 127) /255;
					final int db = (((dv >>> 16) & 255) * fbB + 127) /255;


					// The channels are repacked in b8g8r8 order, and the top byte is written as 0.
					dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
					dstix++;
					maskix++;
				}
			}


		}
	} // compose

}
