/*
 * Composites a constant source alpha over an 8-bit alpha destination. The source value comes from
 * the first byte of the source buffer; compose builds a clip over the whole drawable when none is
 * given, then updates each pixel of each clip box in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOver implements IComposer {
	@Override
	public void compose(
			Picture srcPicture,
			Picture dstPicture,
			Region dstClipOnSurface,
			int srcX,
			int srcY,
			int dstX,
			int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		
		// Only index 0 is read, so the source is treated as one constant value for every
		// destination pixel.
		byte sv = srcRawStorage[0];
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++, dstix++) {
					byte dv = dstRawStorage[dstix];
					//Fa = 1, Fb = 1 - Aa
					int fb = 0xFF - (sv&0x000000FF);
					// Result is sv + dv*(1 - sv) in 0..255 units, rounded by the +127: sv=128,
					// dv=200 gives (32640+25400+127)/255 = 228; the clamp below caps it at 255.
					int da = (((sv&0x000000FF) * 0xFF + (dv&0x000000FF) * fb + 127)/255);
					if (da > 255) da = 255;
					dstRawStorage[dstix] = (byte)da;
				}
			}
		}
	}
}
