package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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
 * OutReverse with a per-channel mask onto an A8R8G8B8 destination. The source alpha weights the
 * mask, and the source size and offset limit the area written.
 */
public class ComposeOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {
		// Double Check that Dst is A8R8G8B8 Surface buffer
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination storage must be an int[] with one packed ARGB pixel per int, or this
		// cast throws ClassCastException.
		int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte srcRawStorage[] = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// Create Mask
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// Mask rows are taken as exactly width ints long, with no padding.
		int maskStride = maskImage.getWidth();

		// ClipBoxes
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );

		// Offsets within "offscreen drawable surface"
		int renderX = srcX;
		int renderY = srcY;
		int renderDestX = dstX;
		int renderDestY = dstY;

		// Equalize offsets to "start of clip box"
		if (renderX < 0) {
			// A negative source offset moves the destination start by the same amount, so the
			// source starts at 0. For example, srcX -3 with dstX 10 gives renderX 0 and
			// renderDestX 13. The value of dxC is unchanged.
			renderDestX -= renderX;
			renderX = 0;
		}

		if (renderY < 0) {
			renderDestY -= renderY;
			renderY = 0;
		}

		// Determine Max Width / Height of current Composition
		Point p = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// This is the source's far edge in surface coordinates. Adding dxC later maps it into
		// destination space.
		int maxWidth = srcPicture.getDrawable().getWidth() + p.x;
		int maxHeight = srcPicture.getDrawable().getHeight() + p.y;

		// Compute X / Y differentials
		int dxC = renderDestX - renderX;
		int dyC = renderDestY - renderY;

		for (Box wb : dstClipOnSurface) {
			int endX = wb.getX1();
			int endY = wb.getY1();

			int startX = wb.getX2();
			int startY = wb.getY2();

			// Trim the border...
			if (endX < renderX + dxC)
				endX = renderX + dxC;
			if (endY < renderY + dyC)
				endY = renderY + dyC;
			if (startX > maxWidth + dxC)
				startX = maxWidth + dxC;
			if (startY > maxHeight + dyC)
				startY = maxHeight + dyC;

			// After trimming, a box outside the composed area has endX >= startX or endY >=
			// startY, so its loops run zero times.
			for (int yp = endY; yp < startY; yp++) {
				int spos = (yp - dyC) * srcStride + (endX - dxC);
				int dpos = yp * dstStride + endX;
				// Mask pixel (0,0) lines up with the shifted destination origin, not with the clip
				// box.
				int mpos = (yp - renderDestY) * maskStride + (endX - renderDestX);

				for (int xp = endX; xp < startX; xp++) {
					byte sp = srcRawStorage[spos];
					int dp = dstRawStorage[dpos];
					int mp = maskRawStorage[mpos];

					// fa is 255 minus the source alpha, so an opaque source clears alpha. Each colour
					// is scaled by 255 minus the source alpha times its own mask channel.
					int fa = 255 - (0xFF & sp);
					int fr = 255 - (((0xFF & sp) * ((mp >>> 16) & 0xFF) + 0x7F) / 255);
					int fg = 255 - (((0xFF & sp) * ((mp >>> 8) & 0xFF) + 0x7F) / 255);
					int fb = 255 - (((0xFF & sp) * (mp & 0xFF) + 0x7F) / 255);

					// (v * f + 0x7F) / 255 is v * f / 255 rounded. For example, source 255, red 200
					// and mask red 64 give fr 191 and (38200 + 127) / 255 = 150.
					int qA = ((dp >>> 24) * fa + 0x7F) / 255;
					int qR = (((dp >>> 16) & 0xFF) * fr + 0x7F) / 255;
					int qG = (((dp >>> 8) & 0xFF) * fg + 0x7F) / 255;
					int qB = ((dp & 0xFF) * fb + 0x7F) / 255;

					dstRawStorage[dpos] = (qA << 24) | (qR << 16) | (qG << 8) | qB;

					spos++;
					dpos++;
					mpos++;
				}
			}
		}
	}
}
