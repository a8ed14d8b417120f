/*
 * Blends one repeated 8-bit source alpha onto packed ARGB destination pixels, with fa as the
 * inverse destination alpha and fb as the source alpha. The resulting alpha comes out equal to the
 * source value, and every colour channel is scaled by it, in place over each clip box.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		
		/* Process Repeat_1x1 */
		
		byte sv = srcRawStorage[0];
		
		// With no clip, every pixel of the destination drawable is processed.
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
					int fa = 255 - (dv >>> 24), fb = sv & 255;
	
					// Destination alpha
					int da = ((sv & 0xFF) * fa + (dv >>> 24) * fb + 127) / 255;
					// Source 128 on alpha 200 gives (128*55 + 200*128 + 127)/255 = 32767/255 =
					// 128, so with these factors the result always equals the source byte.
					if(da > 255) da = 255;
	
					// Destination color channels
					int dr = (((dv >>> 16) & 0xFF) * fb + 127) / 255;
					// Red 200 under source 128 becomes (25600 + 127)/255 = 100, and a zero source
					// byte clears every channel.
					int dg = (((dv >>> 8) & 0xFF) * fb + 127) / 255;
					int db = ((dv & 0xFF) * fb + 127) / 255;
	
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
	
					++dstix;
				}
			}
		}
	}
}
