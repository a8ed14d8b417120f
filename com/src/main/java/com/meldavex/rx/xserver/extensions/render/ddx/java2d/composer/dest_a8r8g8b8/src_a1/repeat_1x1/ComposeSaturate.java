/*
 * Raises the alpha of each destination pixel in the clip region by the source coverage and keeps
 * red, green and blue as they are. The raise is limited by how much room the destination alpha
 * leaves. The coverage is the top bit of the source buffer's first int, which gives a source alpha
 * of 0 or 255 shared by all pixels. The factor fa is the remaining room divided by that source
 * alpha, capped at 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSaturate implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		
		int sv = (srcRawStorage[0] >>> 31);
		
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for(int y = dy1; y < dy2; y++) {			
				int dstix = y * dstStride + dx1;
				for(int x = dx1; x < dx2; x++, dstix++) {
					int dv = dstRawStorage[dstix];
					int fa;
					{
						// A zero source alpha would make the division fail, so that case takes the
						// largest int instead, and the cap then reduces it to 255.
						int faDiv = (sv * 255);
						// With sv 1 and a destination alpha of 64, this is 255*191/255 = 191.
						fa = faDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDiv;
					}
					if(fa > 255) {
						fa = 255;
					}
					// Continuing that example, (255*191+255*64+127)/255 = 255. With sv 0 and fa
					// 255, the result is the destination alpha.
					int da = (sv * 255 * fa + 255 * (dv >>> 24)  + 0x7F) / 255;
					if(da > 255) {
						da = 255;
					}
					int dr = (dv >>> 16) & 0xFF;
					int dg = (dv >>> 8) & 0xFF;
					int db = dv & 0xFF;
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
