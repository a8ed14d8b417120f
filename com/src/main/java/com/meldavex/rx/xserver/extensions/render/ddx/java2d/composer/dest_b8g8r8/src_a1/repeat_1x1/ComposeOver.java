/*
 * Paints a one-pixel source with a single alpha bit over the destination. The top bit of the
 * source's first word decides the result for every pixel in the clip: each pixel either turns
 * black or keeps its three low bytes with the top byte cleared. The clip is walked box by box and
 * row by row, and each pixel is rewritten in place in the destination's int storage.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 *  Compose a 1x1 repeating a=1 source onto a b=8/g=8/r=8 destination.
 */
public class ComposeOver implements IComposer {

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
			final int srcX, final int srcY, final int dstX, final int dstY) {

		IDDXDrawable pixmap = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcMap = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer buffer = pixmap.getBuffer();
		int []picPixels = (int[]) buffer.getRawStorage();
		
		final int imgStride = buffer.getStorageStride();

		ISurfaceBuffer pictureBuffer = srcMap.getBuffer();
		int[] alphaSource = (int[])pictureBuffer.getRawStorage();

		//if 1x1 repeating src pic
		final int sv = alphaSource[0] >>> 31;

		// No clip in the dstPicture, just use the entire picture bounds.
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// Box coordinates are surface coordinates with x2 and y2 exclusive, so a box from x 3 to 5
		// touches pixels 3 and 4.
		for (Box b : dstClipOnSurface) {
			final int x1 = b.getX1(), y1 = b.getY1(); // draw from
			final int x2 = b.getX2(), y2 = b.getY2(); // draw to
			for (int y = y1; y < y2; ++y) {

				int dstix = (y * imgStride) + x1;
				for (int x = x1; x < x2; ++x) {
					final int dv = picPixels[dstix];

					// fb is 0 when the source bit is set and 255 when it is clear.
					final int fb = 255 - (sv*0xff);

					// Adding 0x7f before dividing by 0xff rounds the scaled byte. With fb 255, a
					// byte of 200 gives (51000 + 127) / 255 = 200, and with fb 0 every byte
					// becomes 0. The top byte is never carried over.
					int dr = (dv & 0xff) * fb;
					int dg = ((dv >>> 8) & 0xff) * fb;
					int db = ((dv >>> 16) & 0xff) * fb;

					// Storing the result back into the image
					picPixels[dstix] = (((db + 0x7f) / 0xff) << 16) | (((dg + 0x7f) / 0xff) << 8) | ((dr + 0x7f) / 0xff);
					++dstix;
				}
			}
		}
	}
}
