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
 * Atop composer for an r8g8b8 source onto a b8g8r8 destination. With no alpha in either layout,
 * the result is the source colour reordered into destination channel order.
 */
public class ComposeAtop implements IComposer {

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
				// Raising dx1 to this bound keeps the first source column read at srcX, never left
				// of the source.
				dx1 = (srcX + toDestX);
			}

			if( dy1 < (srcY + toDestY) ) {
				dy1 = (srcY + toDestY);
			}

			// ensure we don't operate outside of the source raw bounds, overlay will do nothing
			if( dx2 > (srcX2 + toDestX) ) {
				// Source columns read stay below srcX2, which is the source width shifted by its
				// surface translation.
				dx2 = (srcX2 + toDestX);
			}

			if( dy2 > (srcY2 + toDestY) ) {
				dy2 = (srcY2 + toDestY);
			}

			for(int y = dy1; y < dy2; y++) {
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				// Clip boxes are used as destination buffer coordinates directly, with no offset
				// applied on the destination side.
				int dstix = (y * dstStride) + dx1;

				for(int x = dx1; x < dx2; x++, srcix++, dstix++) {

					// The destination pixel is never read here; source 0x00112233 is stored as
					// 0x00332211.
					int sv = srcRawStorage[srcix];

					// this phase implements Atop; without alpha channels
					// it reduces to copying the source
					int dr;
					dr =  ((sv >>> 16) & 0xff);

					int dg;
					dg =  ((sv >>>  8) & 0xff);

					int db;
					db =  ((sv) & 0xff);


					// form new pixel from non-linear color function results
					dstRawStorage[dstix] = ( db << 16 ) |
					(dg << 8) |
					(dr);
				}
			}
		}

	}
}
