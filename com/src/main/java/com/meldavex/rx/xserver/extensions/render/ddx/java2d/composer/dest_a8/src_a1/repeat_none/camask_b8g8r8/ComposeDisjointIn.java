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
 * disabled for the source and the operation is Disjoint In.
 */
@SuppressWarnings("Duplicates")
public class ComposeDisjointIn implements IComposer {
	// The pre-processed mask image having pixel format of TYPE_INT_ARGB
	private final BufferedImage maskImage;

	/**
	 * Takes the mask already converted to TYPE_INT_ARGB. compose casts its data buffer to
	 * DataBufferInt and uses the image width as the mask row stride.
	 */
	public ComposeDisjointIn(final BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The A8 destination holds one byte per pixel, so dstStride counts both bytes and pixels
		// per row.
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// The A1 source packs 32 pixels per int, so shifting the int stride left by 5 gives the
		// row stride in bits. A stride of 4 ints is 128 pixels.
		final int srcStride = srcBuffer.getStorageStride() << 5;

		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		// With no clip, the whole destination drawable is composed.
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin moves the destination origin by the same amount, so both start
		// at source pixel 0. For example, srcX = -3 and dstX = 10 become 0 and 13.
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
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int x1, y1, x2, y2;
		// This offset maps source coordinates into destination space and is used to bound each box
		// by the source extent.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		//for each box in the region to compose...
		for (final Box box : dstClipOnSurface) {
			// Each box is clipped to the mapped source extent. A box lying wholly outside ends
			// with x1 >= x2 or y1 >= y2, and then no pixels are drawn.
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
				// Mask coordinates are taken relative to the adjusted dstX/dstY, so mask pixel
				// (0,0) lines up with the composition origin.
				int maskix = (y - dstY) * maskStride + (x1 - dstX);
				for (int x = x1; x < x2; x++) {
					//For each pixel...
					final int sv = (srcRawStorage[srcix >> 5] >>> (31-(srcix & 0x1f))) & 0x1; //The value of the source pixel (one bit)
					final byte dv = dstRawStorage[dstix];							//The value of the destination pixel in alpha only
					final int mv = maskRawStorage[maskix];							//The value of the mask pixel

					//Compute the source factor from the destination alpha
					final int faDivA = 255;
					// For destination alpha d this gives 255 - d, which never exceeds 255, so the
					// next line turns it back into d. The result below is d where the source bit
					// is set and 0 where it is clear. For d = 200: 55, then 200, then (255 * 200 +
					// 127) / 255 = 200.
					int faA = faDivA * (255 - (dv & 0xFF)) / 255;
					faA = (faA > 255 ? 0 : 255 - faA);

					//Now the alpha value of the result
					final int da = (sv * 255 * faA + 127) / 255;

					//Write the result to the destination
					dstRawStorage[dstix]   = (byte)da;

					// Source index counts bits, destination index counts bytes and mask index
					// counts ints. All advance one pixel per step.
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}

	}
}
