package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * IComposer when src is alpha, dest is ARGB32, repeat mode is none, and CA mask is ARGB32
 * 
 */
public class ComposeAtopReverse implements IComposer {

	/**
	 * Mask pixels are read as packed ARGB ints, one per pixel, in rows of getWidth() ints, so the
	 * image must be backed by a DataBufferInt.
	 */
	private final BufferedImage maskImage;

	public ComposeAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable dstOwner = dstPicture.getDrawable().getDDXDrawable();

		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer dstBuffer = dstOwner.getBuffer();
		int[] dstRawStorage = (int[]) dstBuffer.getRawStorage();
		int dstStride = dstBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();

		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is moved to 0 and the destination is shifted by the same
		// amount, so toDestX is unchanged: srcX=-3, dstX=10 becomes 0 and 13.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D
				.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Trim the box to the source extent mapped into destination space; if the result is
			// empty, no rows run.
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; ++y) {
				int srcix = (y - toDestY) * srcStride + dx1 - toDestX;
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + dx1 - dstX;

				for (int x = dx1; x < dx2; ++x) {
					int sv = srcRawStorage[srcix];

					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// AtopReverse: Fa is 255 minus the destination alpha, and each Fb is the source
					// alpha scaled by the matching mask component.
					int fa = 255 - (dv >>> 24);
					int fbA = (((sv & 0xFF) * (mv >>> 24) + 127) / 255);
					int fbR = (((sv & 0xFF) * (mv >>> 16 & 0xFF) + 127) / 255);
					int fbG = (((sv & 0xFF) * (mv >>> 8 & 0xFF) + 127) / 255);
					int fbB = (((sv & 0xFF) * (mv & 0xFF) + 127) / 255);

					// Adding 127 makes the /255 round to nearest; the source alpha is fbA, so sv=255
					// and mask alpha 255 over destination alpha 0 give (65025+127)/255 = 255.
					int da = ((fbA * fa + (dv >>> 24) * fbA + 127) / 255);
					if (da > 0xFF)
						da = 0xFF;

					// The source has no colour, so each channel is the destination scaled by its
					// Fb, and a zero mask component clears that channel.
					int dr = (((dv >>> 16 & 0xFF) * fbR + 127) / 255);
					int dg = (((dv >>> 8 & 0xFF) * fbG + 127) / 255);
					int db = (((dv & 0xFF) * fbB + 127) / 255);

					dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

					++srcix;
					++dstix;
					++maskix;
				}
			}
		}

	}

}
