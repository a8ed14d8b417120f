package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_r8g8b8;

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
 * Composes pixels as disjoint-out operation <br>
 * <p>
 * <pre>
 * |--------------|------------------------|--------------------------|
 * | Operator     |         source[r]      |         source[α]        |
 * |--------------|------------------------|--------------------------|
 * | DISJOINT_OUT | min (1, (1-Ad)/As)     | min (1, (1-Ad)/As)       |
 * |--------------|------------------------|--------------------------|
 * </pre>
 * <p>
 * Eval. source[r] only. Use mask to compute weight of each component
 * <p>
 * The destination has no alpha (Ad = 1), so the weight is 1 where the mask component is zero
 * and 0 where it is non-zero. <br>
 * dr = sr * faR; dg = sg * faG; db = sb * faB
 */
public class ComposeDisjointOut implements IComposer {
	// ===========================================================
	// Fields
	// ===========================================================

	private final BufferedImage maskImage;

	// ===========================================================
	// Constructors
	// ===========================================================
	public ComposeDisjointOut(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, /* Valid CompositeClip */
			int srcX, int srcY, int dstX, int dstY) {

		// Surface.Buffer
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// getData copies the mask raster on every call. The mask must be backed by DataBufferInt,
		// and its stride is taken as its width.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		/* If no composite clip region, use default dst extents region */
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin becomes zero and the destination origin moves by the same
		// amount. For example, srcX -3 with dstX 10 gives srcX 0 and dstX 13. The mask origin
		// moves with it.
		if (srcX < 0) {
			dstX -= srcX; srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY; srcY = 0;
		}

		 // Only src with positive tx are actually rendered (translated src must lie within srcDrawExtents)/
		 Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		 // Compute (src_w + tx, src_h + ty)
		 int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		 int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		 // Adding toDestX maps a source x to surface x, so srcX + toDestX is always dstX.
		 int toDestX = dstX - srcX;
		 int toDestY = dstY - srcY;

		 int x1, x2; // x and y are in surface space
		 int y1, y2;
		 int dstix, srcix, maskix;

		 int sv, mv;
		 int dr, dg, db;
		 int faR, faG, faB;

		 for (Box box : dstClipOnSurface) {
			 x1 = box.getX1();
			 y1 = box.getY1();
			 x2 = box.getX2();
			 y2 = box.getY2();

			 // We compose what's in intersection of src extents and dst cb region
			 if (x1 < (srcX + toDestX)) {
				 x1 = (srcX + toDestX); // include negative translate src x
			 }

			 if (y1 < (srcY + toDestY)) {
				 y1 = (srcY + toDestY); // include negative translate src y
			 }

			 if (x2 > (srcX2 + toDestX)) {
				 x2 = (srcX2 + toDestX); // include positive translate src x
			 }

			 if (y2 > (srcY2 + toDestY)) {
				 y2 = (srcY2 + toDestY); // include positive translate src y
			 }

			 // If the clamps leave y1 >= y2 or x1 >= x2, these loops run zero times.
			 for (int y = y1; y < y2; y++) {
				 srcix = ((y - (toDestY)) * srcStride) + (x1 - (toDestX));
				 dstix = ((y) * dstStride) + x1;
				 maskix = (((y - dstY)) * maskStride) + (x1 - dstX);

				 for (int x = x1; x < x2; x++) {

					 sv = srcRawStorage[srcix]; // RGB is packed into single integer

					 mv = maskRawStorage[maskix];

					 // faR = min(1, (1 - Ad) / mv.r), where Ad is 1; a zero mask stands for +ve infinity
					 faR = ((mv >>> 16) & 0xff);
					 // 0 / faR is always 0 because 1 - Ad is zero. A zero mask is set to
					 // Integer.MAX_VALUE for infinity, and the branch keeps the division off zero.
					 if (faR == 0) {
						 faR = Integer.MAX_VALUE;
					 } else {
						 faR = 0 / faR;
					 }

					 faG = ((mv >>> 8) & 0xff);
					 if (faG == 0) {
						 faG = Integer.MAX_VALUE;
					 } else {
						 faG = 0 / faG;
					 }

					 faB = (mv & 0xff);
					 if (faB == 0) {
						 faB = Integer.MAX_VALUE;
					 } else {
						 faB = 0 / faB;
					 }

					 // Clamping to 255 is the min(1, ...) step. A zero mask gives weight 255 and a
					 // non-zero mask gives 0, the opposite of disjoint-in.
					 if (faR > 0xff) faR = 0xff;
					 if (faG > 0xff) faG = 0xff;
					 if (faB > 0xff) faB = 0xff;

					 // (a * b + 0x7f) / 0xff is a rounded 8-bit product. With weight 255 it
					 // returns the source channel unchanged.
					 dr = (((sv >>> 16) & 0xff) * faR + 0x7f) / 0xff;
					 dg = (((sv >>> 8) & 0xff) * faG + 0x7f) / 0xff;
					 db = ((sv&0xff) * faB + 0x7f) / 0xff;

					 // Source red (bits 16-23) goes to the low byte to match the destination
					 // order, and the top byte is written as zero.
					 dstRawStorage[dstix] = (db) << 16 | (dg) << 8 | (dr);

					 srcix++; dstix++; maskix++;
				 }
			 }
		 }
	}
}
