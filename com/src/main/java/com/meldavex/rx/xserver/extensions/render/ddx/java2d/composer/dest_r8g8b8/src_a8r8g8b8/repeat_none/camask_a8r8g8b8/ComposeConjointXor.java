/*
 * Blends an ARGB source picture into an RGB destination surface through a per-channel mask,
 * writing the results straight into the destination's int pixel array. compose first gets the
 * backing arrays and strides of the destination, the source and the mask. It then moves negative
 * source offsets onto the destination, trims each destination clip box to the source's translated
 * extent, and walks the trimmed rows pixel by pixel. For each channel, a source weight and a
 * destination weight come from that channel's mask byte, and the two weighted channels are summed.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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
	 * Holds one int per pixel; it is addressed from the destination start dstX/dstY, and only its
	 * red, green and blue bytes are read.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;

	}

	/**
	 * Writes into the destination surface in place, and a null clip stands for the whole
	 * destination drawable.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int rawData[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int rawSrcData[] = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int maskRaw[] = ((DataBufferInt) maskImage.getData().getDataBuffer())
				.getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());

		// A negative source offset moves the destination start by the same amount: srcX=-3 with
		// dstX=10 becomes srcX=0 and dstX=13, so source column 0 lands on destination column 13.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		Point trans = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + trans.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + trans.y;
		// transX/transY turn a source coordinate into a destination coordinate; the row loop
		// subtracts them to get back to the source pixel.
		int transX = dstX - srcX;
		int transY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();

			// Each box is cut down to the source's extent on the destination; a box wholly outside
			// ends with x1>=x2 or y1>=y2, so its loops do nothing.
			if (x1 < (srcX + transX))
				x1 = srcX + transX;
			if (y1 < (srcY + transY))
				y1 = srcY + transY;
			if (x2 > (srcX2 + transX))
				x2 = srcX2 + transX;
			if (y2 > (srcY2 + transY))
				y2 = srcY2 + transY;

			for (int y = y1; y < y2; y++) {
				int srcIx = ((y - transY) * srcStride) + (x1 - transX);
				int dstIx = (y * dstStride) + x1;
				// Mask rows and columns count from the destination start, so mask pixel (0,0)
				// meets destination pixel (dstX,dstY).
				int maskIx = ((y - dstY) * maskStride) + (x1 - dstX);

				for (int x = x1; x < x2; x++) {
					int srcv = rawSrcData[srcIx];
					int dstv = rawData[dstIx];
					int maskv = maskRaw[maskIx];

					int fa_tmpr = (maskv >>> 16) & 0xFF;
					int fa_tmpg = (maskv >>> 8) & 0xFF;
					int fa_tmpb = (maskv >>> 0) & 0xFF;

					// A zero mask byte becomes Integer.MAX_VALUE, so the next step sets the weight
					// to 0 without dividing by zero. For bytes 1..254, 65025/m is above 0xFF,
					// which also gives 0. For 255, 65025/255=255 and 0xFF-255=0, so the source
					// weight is 0 in every case.
					fa_tmpr = fa_tmpr == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF
							/ fa_tmpr;
					fa_tmpg = fa_tmpg == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF
							/ fa_tmpg;
					fa_tmpb = fa_tmpb == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF
							/ fa_tmpb;

					fa_tmpr = fa_tmpr > 0xFF ? 0 : 0xFF - fa_tmpr;
					fa_tmpg = fa_tmpg > 0xFF ? 0 : 0xFF - fa_tmpg;
					fa_tmpb = fa_tmpb > 0xFF ? 0 : 0xFF - fa_tmpb;

					// 0xFF*m/0xFF equals m and never exceeds 0xFF, so the destination weight ends
					// as 0xFF-m.
					int fb_tmpr = 0xFF * ((maskv >>> 16) & 0xFF) / 0xFF;
					int fb_tmpg = 0xFF * ((maskv >>> 8) & 0xFF) / 0xFF;
					int fb_tmpb = 0xFF * ((maskv >>> 0) & 0xFF) / 0xFF;

					fb_tmpr = fb_tmpr > 0xFF ? 0 : 0xFF - fb_tmpr;
					fb_tmpg = fb_tmpg > 0xFF ? 0 : 0xFF - fb_tmpg;
					fb_tmpb = fb_tmpb > 0xFF ? 0 : 0xFF - fb_tmpb;

					// Adding 0x7F before the division rounds the sum; for example, destination
					// channel 200 with mask 128 gives 200*127+127=25527, and 25527/255=100.
					int dstr = (((srcv >>> 16) & 0xFF) * fa_tmpr
							+ ((dstv >>> 16) & 0xFF) * fb_tmpr + 0x7F) / 0xFF;
					if (dstr > 0xFF)
						dstr = 0xFF;

					int dstg = (((srcv >>> 8) & 0xFF) * fa_tmpg
							+ ((dstv >>> 8) & 0xFF) * fb_tmpg + 0x7F) / 0xFF;
					if (dstg > 0xFF)
						dstg = 0xFF;

					int dstb = (((srcv >>> 0) & 0xFF) * fa_tmpb
							+ ((dstv >>> 0) & 0xFF) * fb_tmpb + 0x7F) / 0xFF;
					if (dstb > 0xFF)
						dstb = 0xFF;

					// Packs red, green and blue and leaves the top byte zero.
					rawData[dstIx] = (dstr << 16) | (dstg << 8) | dstb;

					// Pixels lie next to each other along a row in all three arrays, so each index
					// moves on by one.
					dstIx++;
					srcIx++;
					maskIx++;
				}
			}
		}

	}
}
