/*
 * Composites each destination byte over one source value, in place, and reads that value from the
 * first byte of the source buffer. Every byte inside each clip box is processed; when no clip is
 * passed, the drawable's extents are used. The destination is kept whole, and the source is added
 * after being scaled by fa, a factor that falls as the destination covers more of the source. When
 * the destination is at least the source, fa is 0 and the pixel keeps its own value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOverReverse implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte [] dstRawStorage = (byte [])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte [] srcRawStorage = (byte [])srcBuffer.getRawStorage();
		byte srcValue = srcRawStorage[0];
		if (dstClipOnSurface==null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for (Box box : dstClipOnSurface) {
			int dx1,dy1,dx2,dy2;
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();
			for (int y=dy1; y<dy2; ++y) {
				int dstOffset = y*dstStride+dx1;
				for (int x=dx1; x<dx2; ++x) {
					byte dstValue = dstRawStorage[dstOffset];
					// CONJOINT_OVER_REVERSE
					int fa = (0xFF & srcValue) == 0 ? Integer.MAX_VALUE : 255*(0xFF & dstValue)/(0xFF & srcValue);
					// fa is 255 minus 255*dst/src, or 0 when that ratio passes 255. A zero source
					// takes the Integer.MAX_VALUE sentinel, so no division by zero occurs.
					// Example: src=200 and dst=100 give a ratio of 127, so fa is 128.
					fa = (fa > 255) ? 0 : 255-fa;
					// With the example, (200*128 + 255*100 + 127)/255 = 200. The +127 rounds the
					// division by 255.
					int val =( (0xFF & srcValue)*fa + 255*(0xFF & dstValue) + 127)/(255);
					// Caps the sum at 255 so the cast to byte cannot wrap.
					if (val > 255) val = 255;
					dstRawStorage[dstOffset] = (byte) val;
					++dstOffset;
				}
			}
		}
	}

}
