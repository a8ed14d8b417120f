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
 * Xor from an A8 source through a per-channel mask onto A8R8G8B8. The source adds only alpha. The
 * colours are the destination's, scaled by 255 minus the source alpha times the mask.
 */
public class ComposeXor implements IComposer {
	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {
		// Double Check that Src is A8 Surface buffer
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		// The source storage must be a byte[] holding one alpha byte per pixel.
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
			// source starts at 0. The value of dxC stays dstX - srcX.
			renderDestX -= renderX;
			renderX = 0;
		}

		if (renderY < 0) {
			renderDestY -= renderY;
			renderY = 0;
		}

		// Determine Max Width / Height of current Composition
		Point p = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// This is the source's far edge in surface coordinates. Adding dxC maps it into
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

			for (int yp = endY; yp < startY; yp++) {
				// The source pixel sits dxC and dyC before its destination pixel. The mask is
				// indexed from the shifted destination origin.
				int spos = (yp - dyC) * srcStride + (endX - dxC);
				int dpos = yp * dstStride + endX;
				int mpos = (yp - renderDestY) * maskStride + (endX - renderDestX);

				for (int xp = endX; xp < startX; xp++) {
					byte sp = srcRawStorage[spos];
					int dp = dstRawStorage[dpos];
					int mp = maskRawStorage[mpos];

					// The source alpha counts only where the destination is transparent. The old
					// destination alpha counts only where the source is transparent.
					int fa = (255 - (dp >>> 24));
					int fbA = (255 - (0xFF & sp));
					int fbR = (255 - (((0xFF & sp) * ((mp >>> 16) & 0xFF) + 0x7F) / 255));
					int fbG = (255 - (((0xFF & sp) * ((mp >>> 8) & 0xFF) + 0x7F) / 255));
					int fbB = (255 - (((0xFF & sp) * (mp & 0xFF) + 0x7F) / 255));

					// For example, source 200 with destination alpha 100 gives (200 * 155 + 100 *
					// 55 + 127) / 255 = 143. The & 0xFF turns the signed byte into 0..255.
					int qA = ((0xFF & sp) * fa + ((dp >>> 24) * fbA) + 0x7F) / 255;
					if (qA > 255)
						qA = 255;
					// Each colour is scaled by 255 minus the source alpha times its mask channel
					// and rounded by the + 0x7F.
					int qR = (((dp >>> 16) & 0xFF) * fbR + 0x7F) / 255;
					int qG = (((dp >>> 8) & 0xFF) * fbG + 0x7F) / 255;
					int qB = ((dp & 0xFF) * fbB + 0x7F) / 255;

					dstRawStorage[dpos] = (qA << 24) | (qR << 16) | (qG << 8) | qB;

					spos++;
					dpos++;
					mpos++;
				}
			}
		}
	}
}
