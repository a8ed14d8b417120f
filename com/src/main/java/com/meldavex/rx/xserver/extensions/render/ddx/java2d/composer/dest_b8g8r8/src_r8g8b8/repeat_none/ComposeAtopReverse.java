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
 * Reverse Atop composer. Only the destination buffer is touched, and each pixel inside the clip
 * keeps its three colour channels.
 */
public class ComposeAtopReverse implements IComposer {

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		// get raw pixel storage buffers
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		//TODO: support init on demand for IDDXDrawable always getting buffer ...
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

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

		// The source buffer is never read, but its size and translation still bound the area, so
		// destination pixels outside the source footprint are left alone.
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
				int dstix = (y * dstStride) + dx1;

				for(int x = dx1; x < dx2; x++, dstix++) {
					int dv = dstRawStorage[dstix];

					// this phase implements Atop reverse operator
					int dr;
					// Channels are read and written back in the same positions, so only the top
					// byte changes: 0xFF332211 becomes 0x00332211.
					dr =  dv & 0xff;

					int dg;
					dg =  ((dv >>>  8) & 0xff);

					int db;
					db =  ((dv >>> 16) & 0xff);

					// form new pixel from non-linear color function results
					dstRawStorage[dstix] = ( db << 16 ) |
					(dg <<  8) |
					(dr);
				}
			}
		}

	}
}
