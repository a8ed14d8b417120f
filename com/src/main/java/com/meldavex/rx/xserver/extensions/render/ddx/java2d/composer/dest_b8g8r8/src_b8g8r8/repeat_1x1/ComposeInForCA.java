/*
 * Multiplies each channel of every destination pixel by the matching channel of the first source
 * pixel. compose reads both buffers' int storage and falls back to the destination drawable's
 * extents for a null clip. It walks each clip box row by row, reading and rewriting each pixel in
 * place. Each product is divided by 255 with rounding, so a source channel of 255 leaves a
 * destination channel as is and 0 clears it.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import java.util.Iterator;

/**
 * Implements the R * RA, G * GA, B * BA * FA type in component alpha
 */
public class ComposeInForCA implements IComposer {
	/**
	 * compose the srcP and dstP into the dstP using the clip area
	 * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(Picture, Picture, Region, int, int, int, int)
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		// organize
		IDDXDrawable dstSurfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		IDDXDrawable srcSurfaceOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstSurfaceBuffer = dstSurfaceOwner.getBuffer();
		
		int[] dstRawStorage = (int[]) dstSurfaceBuffer.getRawStorage();
		int dstStride = dstSurfaceBuffer.getStorageStride();
		
		
		ISurfaceBuffer srcSurfaceBuffer = srcSurfaceOwner.getBuffer();
		
		int[] srcRawStorage = (int[]) srcSurfaceBuffer.getRawStorage();
		
		// The one source pixel is read once and used as the per-channel factor for every pixel.
		int sv = srcRawStorage[0];
		if (dstClipOnSurface == null) {
			Box _extents = dstPicture.getDrawable().getDrawableExtents();
			dstClipOnSurface = RegionFactory.getInstance().createRegion(_extents);
		}
		
		Iterator<Box> iterator = dstClipOnSurface.iterator();
		while (iterator.hasNext()) {
			Box rect = iterator.next();
			
			int x1 = rect.getX1();
			int y1 = rect.getY1();
			int x2 = rect.getX2();
			int y2 = rect.getY2();
			for (int y = y1; y < y2; ++y) {
				int dstix = (y * dstStride + x1);
				for (int x = x1; x < x2; ++x) {
					int dv = dstRawStorage[dstix];
					
					// apply component alpha
					int dr = (((sv) & 0xFF) * ((dv) & 0xFF) + (127)) / (255); // red
					int dg = (((sv >>> 8) & 0xFF) * ((dv >>> 8) & 0xFF) + (127)) / (255); // green
					int db = (((sv >>> 16) & 0xFF) * ((dv >>> 16) & 0xFF) + (127)) / (255); // blue
					
					// recombine
					int r = (db << 16) | (dg << 8) | dr;
					dstRawStorage[dstix] = r;
					++dstix;
				}
			}
		}
		
	}

}
