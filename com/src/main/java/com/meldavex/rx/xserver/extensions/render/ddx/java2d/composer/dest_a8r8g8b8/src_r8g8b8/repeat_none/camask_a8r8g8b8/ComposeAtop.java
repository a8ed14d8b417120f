package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Composes a source onto an int-per-pixel destination through a per-channel mask, row by row over
 * each clip box. Each result channel is (src * maskChannel / 255 * destAlpha + dst * (255 -
 * maskChannel) + 127) / 255.
 */
public class ComposeAtop implements IComposer {

	private final BufferedImage maskImage;

	public ComposeAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();

		IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
		// The casts require int-backed buffers, one packed ARGB pixel per element; any other
		// storage throws ClassCastException.
		int[] dstIntBacking = (int[]) dstBuffer.getRawStorage();
		int dstStride = dstBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcDrawable.getBuffer();
		int[] srcIntBacking = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// getData() returns a copy of the raster, so the mask is only read here. Using the image
		// width as stride assumes mask rows are packed without padding.
		int[] maskIntBacking = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A null clip means the whole destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin moves to zero and shifts the destination by the same amount, so
		// pixels stay paired. For example, srcX=-3, dstX=10 becomes srcX=0, dstX=13, and
		// translateX stays 13.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		/*
		 * this is the translation from xy coordinate system to the buffer coordinate system.
		 */
		Point surfaceOrigin = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		/*
		 * these are the extents of source picture in terms of buffer's coordinate system.
		 */
		int boundsX2 = srcPicture.getDrawable().getWidth() + surfaceOrigin.x;
		int boundsY2 = srcPicture.getDrawable().getHeight() + surfaceOrigin.y;

		int translateX = dstX - srcX;
		int translateY = dstY - srcY;

		for (Box proposedBox : dstClipOnSurface) {

			int proposedX1 = proposedBox.getX1();
			int proposedY1 = proposedBox.getY1();
			int proposedX2 = proposedBox.getX2();
			int proposedY2 = proposedBox.getY2();

			// srcX + translateX equals dstX, so each box is cut to the area the source covers. If
			// clipping leaves X1 >= X2 or Y1 >= Y2, the loops below do nothing.
			if (proposedX1 < (srcX + translateX))
				proposedX1 = (srcX + translateX);

			if (proposedY1 < srcY + translateY)
				proposedY1 = srcY + translateY;

			if (proposedX2 > (boundsX2 + translateX))
				proposedX2 = (boundsX2 + translateX);

			if (proposedY2 > (boundsY2 + translateY))
				proposedY2 = (boundsY2 + translateY);

			for (int y = proposedY1; y < proposedY2; y++) {

				/*
				 * calculate the starting index into the pixel buffer. we have a srcX non-zero index into source. we
				 * have a translation (translateX, translateY) from source -> destination -- so we offset by those.
				 */
				int srcOffset = (y - translateY) * srcStride + ((proposedX1 - translateX));
				int dstOffset = y * dstStride + (proposedX1);
				// The mask is addressed relative to (dstX, dstY) as adjusted above, not relative
				// to the source.
				int maskOffset = (y - dstY) * maskStride + ((proposedX1 - dstX));

				int source;
				int mask;
				int dest;

				for (int x = proposedX1; x < proposedX2; x++) {

					source = srcIntBacking[srcOffset];
					dest = dstIntBacking[dstOffset];
					mask = maskIntBacking[maskOffset];

					// Only the destination alpha is read. The source's top byte is never used and
					// its alpha counts as 0xff, scaled by the mask alpha in rA.
					final int fa = dest >>> 24;
					final int mA, mR, mG, mB;
					mA = 0xff - (mask >>> 24);
					mR = 0xff - ((mask >>> 16) & 0xff);
					mG = 0xff - ((mask >>> 8) & 0xff);
					mB = 0xff - (mask & 0xff);

					// Adding 0x7f rounds the /255 to nearest, and the clamps keep each channel in a
					// byte. Example: src 200 (masked to 50), fa 128, dst 100, mask 64 (m 191) gives
					// (6400 + 19100 + 127) / 255 = 100.
					int rA = ((mask >>> 24) * fa + (dest >>> 24) * mA + 0x7f) / 0xff;
					if (rA > 255) {
						rA = 255;
					}
					int rR = (((((source >>> 16) & 0xff) * ((mask >>> 16) & 0xff) + 0x7f) / 0xff) * fa + ((dest >>> 16) & 0xff) * mR + 0x7f) / 0xff;
					if (rR > 255) {
						rR = 255;
					}
					int rG = (((((source >>> 8) & 0xff) * ((mask >>> 8) & 0xff) + 0x7f) / 0xff) * fa + ((dest >>> 8) & 0xff) * mG + 0x7f) / 0xff;
					if (rG > 255) {
						rG = 255;
					}
					int rB = ((((source & 0xff) * (mask & 0xff) + 0x7f) / 0xff) * fa + (dest & 0xff) * mB + 0x7f) / 0xff;
					if (rB > 255) {
						rB = 255;
					}

					dstIntBacking[dstOffset] = (rA << 24 | rR << 16 | rG << 8 | rB);

					srcOffset++;
					dstOffset++;
					maskOffset++;
				}
			}

		}
	}

}
