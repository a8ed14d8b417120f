/*
 * Rewrites an 8-bit alpha surface against a solid source for the disjoint reverse-in rule. Only
 * the first int of the source is read, and its top byte is the source alpha. Every destination
 * byte inside the clip boxes, or inside the whole drawable when no clip is given, is multiplied by
 * a factor built from both alphas and written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointInReverse implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

		int srcPixel = srcRawStorage[0]; // It's 1x1 repeat.

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());

		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			int dst = -1;

			for (int y = y1; y < y2; y++) {
				int idx = (y * dstStride) + x1;
				for (int x = x1; x < x2; x++, idx++) {

					dst = dstRawStorage[idx];
					int Fb = dst & 0xFF;
					// The factor starts as the ratio 255*(255-sa)/da; a zero destination alpha
					// yields MAX_VALUE so that the next line turns it into 0.
					Fb = Fb == 0 ? Integer.MAX_VALUE : (255 * (255 - (srcPixel >>> 24))) / Fb;
					// Example: sa=128, da=255 gives 127, so Fb=128 and the byte becomes
					// (255*128+127)/255=128.
					Fb = Fb > 255 ? 0 : 255 - Fb;

					int after_src_mask = ((dst & 0xFF) * Fb + 127) / 255;
					dstRawStorage[idx] = (byte) after_src_mask;
				}
			}
		}

	}
}
