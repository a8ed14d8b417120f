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
 * Composes pixels as disjoint-over operation <br>
 * <p>
 * <pre>
 * |---------------|------------------------|--------------------------|
 * | Operator      |         source         |         dest             |
 * |---------------|------------------------|--------------------------|
 * | DISJOINT_OVER | 1                      | min (1, (1-As)/Ad)       |
 * |---------------|------------------------|--------------------------|
 * </pre>
 * <p>
 * Use mask to compute weight of each dest component
 * <p>
 * The destination has no alpha (Ad = 1) and As is the mask component: <br>
 * dr = min(sr + dr * (1 - α.r), 1); dg and db alike
 */
public class ComposeDisjointOver implements IComposer {
	// ===========================================================
	// Fields
	// ===========================================================

	private final BufferedImage maskImage;

	// ===========================================================
	// Constructors
	// ===========================================================
	public ComposeDisjointOver(final BufferedImage maskImage) {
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
		// amount. The mask origin, taken from dstX and dstY, moves with it.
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

		 int toDestX = dstX - srcX;
		 int toDestY = dstY - srcY;

		 int x1, x2; // x and y are in surface space
		 int y1, y2;
		 int dstix, srcix, maskix;

		 int dv; // Dst value
		 int sv, mv;
		 int dr, dg, db;
		 int fbR, fbG, fbB;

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
				 // The mask is indexed from dstX, dstY, so its top-left sits on the destination
				 // origin.
				 maskix = (((y - dstY)) * maskStride) + (x1 - dstX);

				 for (int x = x1; x < x2; x++) {
					 sv = srcRawStorage[srcix]; // RGB is packed into single integer
					 dv = dstRawStorage[dstix]; // RGB is packed into single integer

					 mv = maskRawStorage[maskix];

					 // This is exactly 255 - m, at most 255, so the clamps below never fire.
					 fbR = 0xff * ((0xff) - ((mv >>> 16) & 0xff))/0xff ;

					 fbG = 0xff * ((0xff) - ((mv >>> 8) & 0xff))/0xff ;

					 fbB = 0xff * ((0xff) - (mv & 0xff))/0xff ;

					 if (fbR > 0xff) fbR = 0xff;
					 if (fbG > 0xff) fbG = 0xff;
					 if (fbB > 0xff) fbB = 0xff;

					 // The source term is scaled by 255 so that one rounded division gives sr + dr
					 // * fb / 255. For example, sr 100, dr 200 and mask 128 give (25500 + 25400 +
					 // 127) / 255 = 200.
					 dr = (((0xff) * ((sv >>> 16) & 0xff) + ((dv & 0xff) * fbR) + 0x7f) / 0xff) ;
					 // The sum can exceed 255 when the mask is low. For example, sr 200, dr 200
					 // and mask 0 give 400, which is capped to 255.
					 if (dr > 0xff) dr = 0xff;


					 dg = (((0xff) * ((sv >>> 8) & 0xff) + (((dv >>> 8) & 0xff) * fbG) + 0x7f) / 0xff) ;
					 if (dg > 0xff) dg = 0xff;


					 db = (((0xff) * ((sv) & 0xff) + (((dv >>> 16) & 0xff) * fbB) + 0x7f) / 0xff) ;
					 if (db > 0xff) db = 0xff;



					 // Source red (bits 16-23) is paired with destination red in the low byte and
					 // written back there. The top byte becomes zero.
					 dstRawStorage[dstix] = (db) << 16 | (dg) << 8 | (dr);

					 srcix++; dstix++; maskix++;
				 }
			 }
		 }
	}
}
