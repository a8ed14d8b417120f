/*
 * Rewrites every destination pixel in the clip with its own three low bytes and a zero top byte.
 * When no clip is given, the whole drawable is used. For each pixel it derives a factor fa from
 * the top bit of the source's first word, but the stored pixel is built from the destination bytes
 * alone. Boxes are walked row by row, and the destination's int storage is indexed through its
 * stride.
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
public class ComposeSaturate implements IComposer {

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
		
		for (Box b : dstClipOnSurface) {
			final int x1 = b.getX1(), y1 = b.getY1(); // draw from
			final int x2 = b.getX2(), y2 = b.getY2(); // draw to
			for (int y = y1; y < y2; ++y) {

				int dstix = (y * imgStride) + x1;
				for (int x = x1; x < x2; ++x) {
					final int dv = picPixels[dstix];
					final int faDiv = sv*0xff;
					// When sv is 0, the divisor is 0, so the division is skipped and fa starts at
					// Integer.MAX_VALUE, which the clamp below lowers to 255. When sv is 1, 0 /
					// 255 gives fa 0.
					int fa = ((faDiv == 0)?Integer.MAX_VALUE:(0 / faDiv));
					if (fa > 255)
						fa = 255;

					// Masking with 0xff keeps each value in 0..255, so the shifted bytes never
					// overlap when packed.
					int dr = (dv & 0xff);
					int dg = ((dv >>> 8) & 0xff) ;
					int db = ((dv >>> 16) & 0xff);

					// Storing the result back into the image
					picPixels[dstix] = (db << 16) | (dg << 8) | dr;
					++dstix;
				}
			}
		}
	}
}
