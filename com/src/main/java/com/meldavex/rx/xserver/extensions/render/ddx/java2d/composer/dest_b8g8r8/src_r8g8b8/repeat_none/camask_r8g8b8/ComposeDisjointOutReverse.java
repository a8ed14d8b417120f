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
 * Composes pixels as disjoint-out-reverse operation <br>
 * <p>
 * <pre>
 * |----------------------|------------------------|--------------------------|
 * | Operator             |         dest[r]        |         dest[α]          |
 * |----------------------|------------------------|--------------------------|
 * | DISJOINT_OUT_REVERSE | min (1, (1-As)/Ad)     | min (1, (1-As)/Ad)       |
 * |----------------------|------------------------|--------------------------|
 * </pre>
 * <p>
 * Eval. dest[r] only. Use mask to compute weight of each component
 * <p>
 * The destination has no alpha (Ad = 1) and As is the mask component, so the weight is 1 - mask component. <br>
 * dr = dr * (1 - α.r); dg = dg * (1 - α.g); db = db * (1 - α.b)
 */
public class ComposeDisjointOutReverse implements IComposer {
	// ===========================================================
	// Fields
	// ===========================================================

	private final BufferedImage maskImage;

	// ===========================================================
	// Constructors
	// ===========================================================
	public ComposeDisjointOutReverse(final BufferedImage maskImage) {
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

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// getData copies the mask raster on every call. The mask must be backed by DataBufferInt,
		// and its stride is taken as its width.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		/* If no composite clip region, use default dst extents region */
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// No source pixel is read here, but the source origin is still adjusted because the source
		// size bounds the area written.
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
		 int dstix, maskix;

		 int dv; // Dst value
		 int mv;
		 int dr, dg, db;
		 int fbR, fbG, fbB, faR, faG, faB;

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
				 dstix = ((y) * dstStride) + x1;
				 // The mask is indexed from dstX, dstY, so its top-left sits on the destination
				 // origin.
				 maskix = (((y - dstY)) * maskStride) + (x1 - dstX);

				 for (int x = x1; x < x2; x++) {
					 dv = dstRawStorage[dstix]; // RGB is packed into single integer
					 mv = maskRawStorage[maskix];

					 // fbR = 1 - mv.r
					 fbR = 0xff * ((0xff) - ((mv >>> 16) & 0xff))/0xff;

					 // 255 * (255 - m) / 255 is exactly 255 - m. For example, mask 64 gives weight
					 // 191.
					 fbG = 0xff * ((0xff) - ((mv >>> 8) & 0xff))/0xff;

					 fbB = 0xff * ((0xff) - (mv & 0xff))/0xff;


					 // faR = min(fbR, 1)
					 faR = fbR;
					 faG = fbG;
					 faB = fbB;

					 // Weights come from 255 - m and never exceed 255, so these clamps never fire.
					 if (faR > 0xff) faR = 0xff;
					 if (faG > 0xff) faG = 0xff;
					 if (faB > 0xff) faB = 0xff;

					 // Adding 0x7f rounds. For example, dest 200 with weight 191 gives (38200 +
					 // 127) / 255 = 150.
					 dr = ((dv & 0xff) * faR + 0x7f) / 0xff;
					 dg = (((dv >>> 8) & 0xff) * faG + 0x7f) / 0xff;
					 db = (((dv >>> 16) & 0xff) * faB + 0x7f) / 0xff;

					 // Destination red stays in the low byte, so channels are written back in
					 // place. The top byte becomes zero.
					 dstRawStorage[dstix] = (db) << 16 | (dg) << 8 | (dr);

					 dstix++; maskix++;
				 }
			 }
		 }
	}
}
