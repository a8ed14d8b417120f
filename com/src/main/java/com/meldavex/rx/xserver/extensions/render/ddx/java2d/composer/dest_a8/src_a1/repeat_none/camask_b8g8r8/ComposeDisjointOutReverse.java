package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_b8g8r8;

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
 * A composer which handles composing with a source picture of pixel format A1, mask of pixel format ARGB8, destination of pixel format A8, when repeat is
 * disabled for the source and the operation is Disjoint Out Reverse.
 */
@SuppressWarnings("Duplicates")
public class ComposeDisjointOutReverse implements IComposer {
	// The pre-processed mask image having pixel format of TYPE_INT_ARGB
	private final BufferedImage maskImage;

	/**
	 * Takes the mask already converted to TYPE_INT_ARGB. compose casts its data buffer to
	 * DataBufferInt and uses the image width as the mask row stride.
	 */
	public ComposeDisjointOutReverse(final BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The A8 destination holds one byte per pixel, so dstStride counts both bytes and pixels
		// per row.
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride() << 5;

		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		// With no clip, the whole destination drawable is composed.
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin shifts the destination origin by the same amount.
		if(srcX < 0) {
			dstX -= srcX;
			srcX=0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY=0;
		}

		//Constrain to the region of the source
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// The source size and translation bound the area; the source bits give the source alpha.
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int x1, y1, x2, y2;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		//for each box in the region to compose...
		for (final Box box : dstClipOnSurface) {
			// Each box is clipped to the source extent mapped into destination space. An empty
			// result draws nothing.
			x1 = box.getX1();
			y1 = box.getY1();
			x2 = box.getX2();
			y2 = box.getY2();

			//Constrain to the width/height of the composition...
			if (x1 < srcX + toDestX) x1 = srcX + toDestX;
			if (y1 < srcY + toDestY) y1 = srcY + toDestY;
			if (x2 > srcX2 + toDestX) x2 = srcX2 + toDestX;
			if (y2 > srcY2 + toDestY) y2 = srcY2 + toDestY;

			for (int y = y1; y < y2; y++) {
				int srcix = (y - toDestY) * srcStride + (x1 - toDestX);
				int dstix = y * dstStride + x1;
				// Mask coordinates are relative to the adjusted dstX/dstY.
				int maskix = (y - dstY) * maskStride + (x1 - dstX);
				for (int x = x1; x < x2; x++) {
					//For each pixel...
					final int sv = (srcRawStorage[srcix >> 5] >>> (31-(srcix & 0x1f))) & 0x1; //The value of the source pixel (one bit)
					final byte dv = dstRawStorage[dstix];							//The value of the destination pixel in alpha only
					final int mv = maskRawStorage[maskix];							//The value of the mask pixel

					//Compute the destination factor
					final int fbDiv = dv & 0xFF;
					// A zero destination alpha takes the Integer.MAX_VALUE branch, which avoids
					// dividing by zero. Any other alpha gives 0 for a set bit and at least 255 for a clear one.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - sv * 255) / fbDiv);
					// fbA is 0 where the bit is set and d is not 0, and 255 otherwise, so a set bit gives 0
					// (d = 100 gives (0 + 127) / 255 = 0) and a clear bit keeps d.
					fbA = (fbA > 255 ? 255 : fbA);

					//Now the alpha value of the result
					final int da = ((dv & 0xFF) * fbA + 127) / 255;

					//Write the result to the destination
					dstRawStorage[dstix]   = (byte)da;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}

	}
}
