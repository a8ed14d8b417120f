package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Adds source and destination colour channels, clamping each at 255. Source pixels hold red in
 * bits 16 to 23 and destination pixels hold blue there, so red and blue swap places on the way
 * through.
 */
public class ComposeAdd implements IComposer {

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner     = srcPicture.getDrawable().getDDXDrawable();

		// get raw pixel storage buffers
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		//TODO: support init on demand for IDDXDrawable always getting buffer ...
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// TODO: need to support clip to picture,
		// clip on surface as separate

		// no clip specified, make a clip of the destination
		// which is the intersection of Drawable size and drawable bounds
		if( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// if the src x/y is negative, assume no offset to start reading, but preserve
		// shift (delta) in dest offsets. This allows us to just increment from src
		// from initial value
		if( srcX < 0 ) {
			// Shifting the destination by the same amount keeps each destination pixel paired with
			// the same source pixel; srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
			dstX = dstX - srcX;
			srcX = 0;
		}

		if( srcY < 0 ) {
			dstY = dstY - srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// dest delta
		int toDestX = dstX - srcX;
		// toDestX maps a source column to a destination column; srcX 5 and dstX 20 give 15, so
		// destination column 20 reads source column 5.
		int toDestY = dstY - srcY;

		// iterate through the clip to compose through
		for(Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// ensure we don't operate outside of the source raw bounds, overlay will do nothing
			// this will re-offset back to src reference of 0,0
			if( dx1 < (srcX + toDestX) ) {
				dx1 = (srcX + toDestX);
			}

			if( dy1 < (srcY + toDestY) ) {
				dy1 = (srcY + toDestY);
			}

			// ensure we don't operate outside of the source raw bounds, overlay will do nothing
			if( dx2 > (srcX2 + toDestX) ) {
				dx2 = (srcX2 + toDestX);
			}

			if( dy2 > (srcY2 + toDestY) ) {
				dy2 = (srcY2 + toDestY);
			}

			// A box wholly outside the source rectangle ends with dy1 >= dy2 or dx1 >= dx2, and
			// these loops then skip it.
			for(int y = dy1; y < dy2; y++) {
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;

				for(int x = dx1; x < dx2; x++, srcix++, dstix++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					// saturating add of source and dest components
					int dr;
					// Source red 200 plus destination red 100 gives 300, which is clamped to 255.
					// The pixel written always has a zero top byte.
					dr =  ((sv >>> 16) & 0xff) +
							((dv) & 0xff);

					if(dr > 255) { dr = 255; }

					int dg;
					dg =  ((sv >>>  8) & 0xff) +
							((dv >>>  8) & 0xff);

					if(dg > 255) { dg = 255; }

					int db;
					db =  ((sv       ) & 0xff) +
							((dv >>> 16) & 0xff);
					if(db > 255) { db = 255; }

					// form new pixel from non-linear color function results
					dstRawStorage[dstix] = ( db << 16 ) |
					(dg << 8) |
					(dr);
				}
			}
		}
	}
}
