/*
 * Blends one repeated 8-bit source alpha onto packed ARGB destination pixels, weighting the source
 * by the destination alpha and the destination by the inverse source alpha. Each pixel in every
 * clip box is read, recomputed and written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtop implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		
		// Only the first source byte is used, and it repeats over every destination pixel.
		byte sv = srcRawStorage[0];

		// A null clip stands for the full drawable extents.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for(Box box: dstClipOnSurface) 
		{
			int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();
			
			for (int y = dy1; y < dy2; ++y) {
	
				int dstix = y * dstStride + dx1;
	
				for (int x = dx1; x < dx2; ++x) {
					// Destination color
					int dv = dstRawStorage[dstix];
	
					// Factor alpha and factor beta
					int fa = dv >>> 24, fb = 255 - (sv & 0xFF);
	
					// Destination alpha
					int da = ((sv & 0xFF) * fa + (dv >>> 24) * fb + 127) / 255;
					// The alpha terms cancel back to the old destination alpha: source 128 on
					// alpha 200 gives (25600 + 25400 + 127)/255 = 200.
					if(da > 255) da = 255;
	
					// Destination color channels
					int dr = (((dv >>> 16) & 0xFF) * fb + 127) / 255;
					// Each colour channel is scaled by fb with rounding; red 200 under source 128
					// becomes (200*127 + 127)/255 = 100.
					int dg = (((dv >>> 8) & 0xFF) * fb + 127) / 255;
					int db = ((dv & 0xFF) * fb + 127) / 255;
	
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
	
					++dstix;
				}
			}
		}
	}
}
