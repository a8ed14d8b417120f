/*
 * Composes a 1-bit source picture into the raw int ARGB storage of the destination, using a mask
 * image that is given at construction and indexed from dstX, dstY. compose first moves negative
 * source offsets onto the destination. It then clips each box of the clip region to the source
 * extents and walks the box row by row. For each pixel the new alpha is Da + sv * (255 - Da), so a
 * set source bit makes the pixel opaque and a clear bit leaves it as it was. The colour bytes are
 * written back unchanged.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOverReverse implements IComposer {
	private final BufferedImage maskImage;
	public ComposeConjointOverReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			Region dstClipOnSurface,
			int srcX, int srcY,
			int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		//resolve destination picture raw image data
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		//resolve destination picture (rendered to) image stride
		final int dstStride = surfaceBuffer.getStorageStride();
		//resolve source and mask raw image data
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// source stride in bits
		final int srcStride = srcBuffer.getStorageStride() << 5;

		// getData returns a copy of the image as a Raster, and the cast needs an int-packed image
		// type or it throws ClassCastException.
		final int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		//setup clip region
		if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        // Moving a negative source offset onto the destination keeps the two aligned: srcX -3 with
        // dstX 10 becomes srcX 0 with dstX 13.
        if (srcX < 0) {
        	dstX -= srcX;
        	srcX = 0;
        }
        if (srcY < 0) {
        	dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // srcX2 and srcY2 are the exclusive right and bottom source edges, shifted by the surface
        // translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// With this offset, srcX + toDestX equals dstX, so the left clip below starts at dstX and
		// the mask column index is never negative.
		final int toDestX = dstX-srcX;
		final int toDestY = dstY-srcY;
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			//clip dest region to source area
			// destination translation by -srcX, -srcY needed as operate now translated srcImage
			if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

			// If the clipping left a box empty, its loops run zero times.
			for (int y = dy1; y < dy2; ++y) {
				// srcix is a bit index. With a stride of 2 words (64 bits), row 3 column 5 gives
				// 197, which is word 6 at shift 26.
				int srcix = (y -toDestY) * (srcStride) + (dx1-toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
				for(int x = dx1; x < dx2; ++x, ++srcix, ++dstix, ++maskix) {
					// read the 1-bit source pixel, most significant bit first
					int sv = ( srcRawStorage[srcix>>5] >>> (31-(srcix & 31))) & 0x01 ;
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					//apply formula
					int faDivA = 0xFF;
					int faDivR = mv & 0xFF;
					int faDivG = (mv >>> 8) & 0xFF;
					int faDivB = (mv >>> 16) & 0xFF;

					// faA is Da, so the inversion below yields 255 - Da.
					int faA = (0xFF*((dv >>> 24)))/0xFF;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (0xFF*((dv >>> 24)))/faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (0xFF*((dv >>> 24)))/faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (0xFF*((dv >>> 24)))/faDivB;

					faA = faA > 0xFF ? 0 : 0xFF-faA;
					faR = faR > 0xFF ? 0 : 0xFF-faR;
					faG = faG > 0xFF ? 0 : 0xFF-faG;
					faB = faB > 0xFF ? 0 : 0xFF-faB;
					//===================================
					// R1 = Sa * 255 * FaA + Da * FbA
					//===================================
					int da = (sv*0xFF*faA+(0xFF*((dv >>> 24))) + 0xFF/2)/0xFF;
					if (da>0xFF) da = 0xFF;

					int dr = (dv >>> 16) & 0xFF;
					int dg = (dv >>> 8) & 0xFF;
					int db =  dv & 0xFF;
					//assembly from composed channels
					dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
				}
			}
		}
	}
}
