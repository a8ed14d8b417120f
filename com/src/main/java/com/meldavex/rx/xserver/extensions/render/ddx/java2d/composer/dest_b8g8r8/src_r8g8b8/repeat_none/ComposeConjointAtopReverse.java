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
 * Conjoint Atop Reverse composer. It is the same blend as Conjoint Atop with the factors swapped,
 * so the destination colour survives.
 */
public class ComposeConjointAtopReverse implements IComposer {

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
			// Moving dstX by the same amount keeps each destination pixel paired with the same
			// source pixel when reading starts at source column 0.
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

			for(int y = dy1; y < dy2; y++) {
				// Source and destination indices advance together along a row, because the offsets
				// between them are fixed for the whole call.
				int srcix = (((y - toDestY) * srcStride) + (dx1 - toDestX));
				int dstix = (y * dstStride) + dx1;

				for(int x = dx1; x < dx2; x++, srcix++, dstix++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					// this phase implements Conjoint Atop Reverse operator

					// this is the Min as described in the spec, we can just assume the DI
					// version for now or create a mapping for Porter-Duff, DI and DO
					int faDiv = 255;
					int fa    = 255;

					// fa is inverted from 255 to 0, which removes the source term even though the
					// source pixel is still read at every position.
					fa = fa > 255 ? 0 : 255 - fa;

					// inverse is Max(Da/255, 1)
					int fbDiv = 255;
					// fb stays at 255, so destination red 100 gives (100 * 255 + 127) / 255, which
					// is 100, and each channel comes back unchanged.
					int fb    = 255;

					if( fb > 255 ) { fb = 255; }

					int dr;
					dr =  (((((sv >>> 16) & 0xff) * fa) +
							(((dv) & 0xff) * fb)
							+ 127 /* rounding */) / 255);

					if(dr > 255) { dr = 255; }

					int dg;
					dg =  (((((sv >>>  8) & 0xff) * fa) +
							(((dv >>>  8) & 0xff) * fb)
							+ 127) /* rounding */ / 255);

					if(dg > 255) { dg = 255; }

					int db;
					db = (((((sv       ) & 0xff) * fa) +
							(((dv >>> 16) & 0xff) * fb)
							+ 127) /* rounding */ / 255);
					// Each channel is at most 255 after these clamps, so the shifts below never
					// spill into a neighbouring channel, and the top byte is written as zero.
					if(db > 255) { db = 255; }

					// form new pixel from non-linear color function results
					dstRawStorage[dstix] = ( db << 16 ) |
					(dg <<  8) |
					(dr);
				}
			}
		}
	}
}
