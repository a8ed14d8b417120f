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

public class ComposeConjointOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// The mask stride is the image width, and the mask is indexed from (dstX, dstY), so its
		// origin sits at the destination origin.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A missing clip means the whole destination drawable is used.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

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
			// Trimming to the source rectangle limits the changed area, even though no source
			// colour is used.
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// fb_div (each component) = 255
					int fbDiv = 255;

					// fb (each component) = (1.0 - Sa (component-wise) )
					int fbR = (255 * ((mv >>> 16) & 0xFF)) / 255;
					int fbG = (255 * ((mv >>> 8) & 0xFF)) / 255;
					int fbB = (255 * ((mv) & 0xFF)) / 255;
					// Multiplying by 255 and then dividing by 255 leaves the mask channel as it
					// was, so fb is 255 minus that channel: a channel of 64 gives 191.
					fbR = (fbR > 255 ? 0 : 255 - fbR);
					fbG = (fbG > 255 ? 0 : 255 - fbG);
					fbB = (fbB > 255 ? 0 : 255 - fbB);

					// Dca = ( Da * fb )
					int dr = ((((dv) & 0xFF) * fbR) + 127) / 255;
					int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
					int db = ((((dv >>> 16) & 0xFF) * fbB) + 127) / 255;
					// Destination red sits in the low byte. A red of 200 with fb 191 gives (38200
					// + 127) / 255 = 150, where the +127 rounds to nearest. Channels are written
					// back in the order they were read, with the top byte 0.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
					dstix++;
					maskix++;
				}
			}
		}

	}

}
