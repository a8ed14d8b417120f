/*
 * Blends a single 8-bit source alpha over a packed 24-bit destination surface. The alpha byte is
 * read once. Every pixel inside each clip box then has its red, green and blue channels scaled by
 * 255 minus that alpha, with rounding, and is written back in place. A null clip stands for the
 * whole drawable's extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * DST_B8G8R8 - IN - SRC_A8 - (No Mask) - REPEAT_1_1 - PictOpOver .
 */
public class ComposeOver implements IComposer {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		// Only element 0 of the source storage is read, so that one alpha applies to every
		// destination pixel; an empty array would throw here.
		byte sv = srcRawStorage[0];
		if (dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (Box box : dstClipOnSurface){
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();

			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++){
				int dstix = (y * dstStride) + dx1;
				for (int x = dx1; x < dx2; x++){
					int dv = dstRawStorage[dstix];

					int fb = 0xff - (sv & 0xff);
					// Channel times factor plus 0x7f, divided by 0xff, rounds to the nearest
					// 255th: alpha 0x40 gives fb 191, and red 100 becomes (100*191+127)/255 = 75.
					int dr = (((dv     )&0xff)*fb+0x7f)/0xff;
					int dg = (((dv >>> 8)&0xff)*fb+0x7f)/0xff;
					int db = (((dv >>>16)&0xff)*fb+0x7f)/0xff;
					dstRawStorage[dstix] = db << 16 | 
							               dg <<  8 | 
							               dr;
					dstix++;
				}
			}			
		}	
	}
}
