package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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
 * Xor composer for a 1-bit source with no repeat, a per-channel RGB mask and an ARGB destination.
 */
public class ComposeXor implements IComposer {
	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// This is a bit count, so srcix indexes single pixels inside 32-bit words.
		int srcStride = srcBuffer.getStorageStride() << 5; /* each int corresponds to 32 pixels */

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth(); /* as mask image ARGB */

		if (dstClipOnSurface == null) 
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Moving dst along with src keeps toDestX constant while dropping source columns that
		// would be negative.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for(Box box: dstClipOnSurface) 
		{
			int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();

			if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			// Clamp to the source extent in destination space. An empty result skips the box.
			if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; ++y) {

				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; ++x) {
					// Source bit (1 bit per pixel)
					int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x01; /* & 31 == % 32 */

					// Destination color
					int dv = dstRawStorage[dstix];

					// Mask color channels
					int mv = maskRawStorage[maskix];
					// fa is the inverse of destination alpha. For example, dest alpha 55 gives fa
					// 200.
					int fa = 255 - (dv >>> 24);
					// Where the source bit is set, fbA is 0, so the old destination alpha does not carry into the new alpha.
					// There each colour factor is the inverse of its mask channel: mask 255 clears the
					// channel and mask 0 keeps it. Where the bit is clear, every factor is 255.
					int fbA = 255 - 255 * sv, fbR = 255 - sv * ((mv >>> 16) & 0xFF), fbG = 255 - sv * ((mv >>> 8) & 0xFF), fbB = 255 - sv * (mv & 0xFF);

					// Destination alpha
					int da = (255 * sv * fa + (dv >>> 24) * fbA + 127) / 255;
					// When sv is 1 and fa is 200, da is (51000+127)/255 = 200. When sv is 0, da keeps
					// the old destination alpha.
					if(da > 255) da = 255;

					// Destination color channels
					int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
					// Adding 127 before dividing by 255 rounds to nearest. For example, red 200
					// with fbR 128 gives 25727/255 = 100.
					int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
					int db = ((dv & 0xFF) * fbB + 127) / 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					++srcix; ++dstix; ++maskix;
				}
			}
		}
	}
}
