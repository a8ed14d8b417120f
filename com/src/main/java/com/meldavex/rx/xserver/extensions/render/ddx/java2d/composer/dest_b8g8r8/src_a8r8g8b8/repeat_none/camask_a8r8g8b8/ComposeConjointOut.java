/*
 * Writes a source picture onto a 24-bit destination surface, with each channel scaled by a factor
 * taken from a component-alpha mask. compose shifts negative source origins and walks every box of
 * the destination clip, each trimmed to the translated source extent. Along each row it advances
 * the source, destination and mask indices together. The old destination pixel is never read, only
 * overwritten.
 */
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

public class ComposeConjointOut implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage) {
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

		// The mask stride is taken as the image width, and mask coordinates are counted from the
		// destination origin (dstX, dstY).
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin moves the destination origin by the same amount, which keeps
		// each pixel pair aligned: srcX -3 with dstX 10 becomes 0 and 13.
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
		// toDestX and toDestY map source coordinates to destination ones, so each clip box is cut
		// to the source rectangle as placed on the destination.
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
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int mv = maskRawStorage[maskix];

					// fa (component alpha) = (1.0 - da)
					int faDivR = ((mv >>> 16) & 0xFF);
					int faDivG = ((mv >>> 8) & 0xFF);
					int faDivB = ((mv) & 0xFF);
					// A zero mask channel takes Integer.MAX_VALUE, so it lands in the zero branch
					// below instead of dividing by zero.
					int faR = (faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR);
					int faG = (faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG);
					int faB = (faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB);
					// Quotients above 255 give 0, otherwise the result is 255 minus the quotient:
					// a channel of 128 gives 65025 / 128 = 508, so fa is 0.
					faR = (faR > 255 ? 0 : 255 - faR);
					faG = (faG > 255 ? 0 : 255 - faG);
					faB = (faB > 255 ? 0 : 255 - faB);

					// Sca = (Sa * fa)
					int dr = ((((sv >>> 16) & 0xFF) * faR) + 127) / 255;
					int dg = ((((sv >>> 8) & 0xFF) * faG) + 127) / 255;
					int db = ((((sv) & 0xFF) * faB) + 127) / 255;
					// Red goes to the low byte and blue to bits 16-23, the reverse of the source
					// layout, and the top byte is left 0. The +127 above rounds each division by
					// 255 to nearest.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}

	}

}
