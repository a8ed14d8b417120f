/*
 * Decides each destination pixel in the clip from the top bit of the source's first stored int. A
 * set bit keeps the three low channels; a clear bit makes them zero. The top byte of each written
 * pixel is zero. Only the destination buffer is written; the source is read once, before the
 * loops.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtopReverse implements IComposer {
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// The source buffer must be an int array holding at least element 0. Shifting right by 31
		// without sign extension leaves 0 or 1.
		int sv = srcRawStorage[0];
		sv = sv >>> 31;
		Region dstClipOnSurface2 = dstClipOnSurface;
		if(dstClipOnSurface2 == null) {
			// A null clip is replaced by a region covering the destination drawable's extents.
			dstClipOnSurface2 = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for(final Box box : dstClipOnSurface2) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			//for each spot in the clip region
			for(int y = dy1; y < dy2; ++y) {
				// Start of the row within the flat array; stride counts ints.
				int dstix = y * dstStride + dx1;
				//For each pixel in the row
				for(int x = dx1 ; x < dx2; ++x) {
					final int dv = dstRawStorage[dstix];
			        final int faDiv = (sv * 255);
			        int fa = (faDiv == 0) ? Integer.MAX_VALUE : 0xfe01 / faDiv;
			        if(fa > 255) {
			        	fa = 0;
			        } else {
			        	fa= 255 - fa;
			        }
			        final int fbDiv = 255;
			        // For sv 0 or 1 this is 0 or 255, so the clamp above 255 does not change it.
			        // fb ends as 255 for a set bit and 0 for a clear one.
			        int fb = ((255 * (sv * 255)) / fbDiv);
			        if(fb > 255) {
			        	fb=255;
			        } 
			        // At the top of the range, c = 255 with fb 255 gives (65025+127)/255 =
			        // 65152/255 = 255, so no channel exceeds 8 bits. With fb 0, every channel is
			        // 0.
			        final int dr = ((((dv & 0xff)) * fb + 127) / 255);
			        final int dg = ((((dv >>> 8) & 0xff)) * fb + 127) / 255;
			        final int db = ((((dv >>> 16) & 0xff)) * fb + 127) / 255;
					// Packing into bits 0-23 leaves the top byte zero.
					dstRawStorage[dstix] = ((db << 16) | (dg << 8) | (dr));
					++dstix;
			   }
		   }
	   }
		
	}
}
