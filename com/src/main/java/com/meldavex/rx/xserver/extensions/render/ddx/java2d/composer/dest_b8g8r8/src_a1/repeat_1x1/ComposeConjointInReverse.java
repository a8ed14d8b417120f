/*
 * Keeps or zeroes each destination pixel in the clip according to the top bit of the source's
 * first stored int. A set bit keeps the three low channels; a clear bit makes them zero. Each
 * written pixel gets a zero top byte, and the source is read only once.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointInReverse implements IComposer {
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
		// Reads source element 0, which must exist. The unsigned shift leaves 0 or 1 regardless of
		// the lower bits, so 0x7FFFFFFF gives 0.
		int sv = srcRawStorage[0];
		sv = sv >>> 31;
		Region dstClipOnSurface2 = dstClipOnSurface;
		if(dstClipOnSurface2 == null) {
			// With no clip, the destination drawable's extents define the area.
			dstClipOnSurface2 = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for(final Box box : dstClipOnSurface2) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			//for each spot in the clip region
			for(int y = dy1; y < dy2; ++y) {
				// Stride is in int elements, so the row start is y times stride plus x1.
				int dstix = y * dstStride + dx1;
				//For each pixel in the row
				for(int x = dx1 ; x < dx2; ++x) {
					final int dv = dstRawStorage[dstix];
			        final int fbDiv = 255;
			        // (255 * sv * 255) / 255 equals sv * 255, which is 0 or 255. The clamp at 255
			        // leaves it unchanged, so fb is 255 for a set bit and 0 for a clear one.
			        int fb = ((255 * (sv * 255)) / fbDiv);
			        if(fb > 255) {
			        	fb=255;
			        } 
			        // Rounded scaling: c = 64 with fb 255 gives (16320+127)/255 = 64, so channels
			        // pass through unchanged. With fb 0, they become 127/255 = 0.
			        final int dr = ((((dv & 0xff)) * fb + 127) / 255);
			        final int dg = ((((dv >>> 8) & 0xff)) * fb + 127) / 255;
			        final int db = ((((dv >>> 16) & 0xff)) * fb + 127) / 255;
					dstRawStorage[dstix] = ((db << 16) | (dg << 8) | (dr));
					++dstix;
			   }
		   }
	   }
		
	}
}
