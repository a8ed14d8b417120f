package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointOver implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointOver(BufferedImage maskImage) {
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
		int srcStride = srcBuffer.getStorageStride();

		// The mask stride is the image width, and mask coordinates start at (dstX, dstY).
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin pushes the destination origin forward by the same amount so
		// pixels stay paired: srcX -2 with dstX 5 becomes 0 and 7.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// work out bounds
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			for (int y = dy1; y < dy2; y++) {
				// The source index is found back through toDestX and toDestY. All three indices
				// then step by one per pixel, so rows must be stored contiguously.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// fb_div (each component) = 255
					int fbDiv = 255;

					// fb (each component) = (1.0 - Sa (component-wise) )
					int fbR = (255 * ((mv >>> 16) & 0xFF)) / 255;
					int fbG = (255 * ((mv >>> 8) & 0xFF)) / 255;
					int fbB = (255 * ((mv) & 0xFF)) / 255;
					// Since 255 * m / 255 equals m, fb becomes 255 minus the mask channel: a mask
					// channel of 64 gives 191.
					fbR = (fbR > 255 ? 0 : 255 - fbR);
					fbG = (fbG > 255 ? 0 : 255 - fbG);
					fbB = (fbB > 255 ? 0 : 255 - fbB);

					// Sca = ( (Sa * 255) + (Da * fb) )
					int dr = (((255 * ((sv >>> 16) & 0xFF)) + (((dv) & 0xFF) * fbR) + 127) / 255);
					// Source red (bits 16-23) is taken at full weight and destination red (low
					// byte) at fb. Source 100, destination 200 and fb 191 give (25500 + 38200 +
					// 127) / 255 = 250. A source of 200 would give 350, hence the clamp to 255.
					if (dr > 255) dr = 255;
					int dg = (((255 * ((sv >>> 8) & 0xFF)) + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255);
					if (dg > 255) dg = 255;
					int db = (((255 * ((sv) & 0xFF)) + (((dv >>> 16) & 0xFF) * fbB) + 127) / 255);
					if (db > 255) db = 255;
					// Blue, green and red are packed into bits 16-23, 8-15 and 0-7, and the top
					// byte is left 0.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}

	}

}
