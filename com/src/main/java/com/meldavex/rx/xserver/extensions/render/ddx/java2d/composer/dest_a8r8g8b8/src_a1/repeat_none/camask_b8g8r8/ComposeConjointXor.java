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

/**
 * Composes a 1-bit source into ARGB through a per-channel mask. Alpha mixes the source and
 * destination terms, and each colour byte is scaled by its own fb factor.
 */
public class ComposeConjointXor implements IComposer {
	private final BufferedImage maskImage;
	public ComposeConjointXor(BufferedImage maskImage) {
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

		// getData returns a copy, so mask writes would not reach the image. The cast fails unless
		// the image is int-backed. Rows are taken as exactly width ints.
		final int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		//setup clip region
		if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        // Shifting the destination by the negative source offset keeps the source and mask index
        // bases non-negative.
        if (srcX < 0) {
        	dstX -= srcX;
        	srcX = 0;
        }
        if (srcY < 0) {
        	dstY -= srcY;
            srcY = 0;
        }
        // srcX2 and srcY2 are the source's far edge in surface coordinates, including the
        // picture's translation. Each box is narrowed to start at dstX and end at srcX2 + toDestX.
        // A box that ends up empty runs no iterations.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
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

			for (int y = dy1; y < dy2; ++y) {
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

					int faA = (0xFF*((dv >>> 24)))/0xFF;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (0xFF*((dv >>> 24)))/faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (0xFF*((dv >>> 24)))/faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (0xFF*((dv >>> 24)))/faDivB;

					// faA is 255 - Da here, so Da 200 gives 55.
					faA = faA > 0xFF ? 0 : 0xFF-faA;
					faR = faR > 0xFF ? 0 : 0xFF-faR;
					faG = faG > 0xFF ? 0 : 0xFF-faG;
					faB = faB > 0xFF ? 0 : 0xFF-faB;

					// fbDiv is the destination alpha. A zero picks MAX_VALUE, which the inversion
					// below turns into 0.
					int fbDiv = (dv >>> 24);
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF * sv / (fbDiv);
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((0xFF) * sv * (mv & 0xFF)) / (fbDiv);
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((0xFF) * sv * ((mv >>> 8) & 0xFF)) / (fbDiv);
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((0xFF) * sv * ((mv >>> 16) & 0xFF)) / (fbDiv);

					// With sv 1 fbA is 0 for every Da: 65025 / 255 is exactly 255, which inverts to 0, and
					// any smaller Da exceeds 255. With sv 0 fbA is 255 (0 for Da 0).
					fbA = fbA > 0xFF ? 0 : 0xFF-fbA;
					// Worked example: sv 1, Da 255 and mask red 51 give 51, so fbR is 204. Every
					// factor is within 0..255 before it is multiplied, so MAX_VALUE never reaches
					// a product.
					fbR = fbR > 0xFF ? 0 : 0xFF-fbR;
					fbG = fbG > 0xFF ? 0 : 0xFF-fbG;
					fbB = fbB > 0xFF ? 0 : 0xFF-fbB;
					//===================================
					// R1 = Sa * 255 * FaA + Da * FbA
					//===================================
					int da = (sv*0xFF*faA+((dv >>> 24)*fbA) + 0xFF/2)/0xFF;
					if (da>0xFF) da = 0xFF;

					// With Dr 200 and fbR 204: (40800 + 127) / 255 = 160.
					int dr = (((dv >>> 16) & 0xFF) * fbR + 0xFF/2)/0xFF;
					int dg = (((dv >>> 8) & 0xFF) * fbG + 0xFF/2)/0xFF;
					int db =  ((dv & 0xFF) * fbB + 0xFF/2)/0xFF;
					//assembly from composed channels
					dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
				}
			}
		}
	}
}
