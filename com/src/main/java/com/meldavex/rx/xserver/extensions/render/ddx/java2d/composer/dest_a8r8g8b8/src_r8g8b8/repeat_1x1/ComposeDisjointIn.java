/*
 * Replaces every destination pixel inside the clip with the single source colour scaled by the
 * destination's own alpha, and drops the destination colour. The destination array is edited in
 * place, box by box and row by row, with rounding division by 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointIn implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		
		// 1x1 repeating source: a single pixel covers the whole area
		int sv = srcRawStorage[0];

		if (dstClipOnSurface == null)
		{
			// A null clip means the whole drawable extent.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++)
			{
				// The row start in the flat array is y times the stride in ints plus the box's
				// left edge.
				int dstix = y * dstStride + dx1;
				
				for (int x = dx1; x < dx2; x++)
				{
					int dv = dstRawStorage[dstix];
					
					// 255*(255-a)/255 is exactly 255-a, and the next line flips it back, so fa
					// ends equal to the destination alpha a.
					int fa = 255*(255-(dv>>>24))/255;
					fa = fa > 255 ? 0 : 255 - fa;
					
					int da = fa;
					// Adding 127 before dividing rounds to nearest: alpha 128 and red 200 give
					// (25600 + 127)/255 = 100.
					int dr = (fa * (sv>>> 16 & 0xff) + 127) / 255;
					int dg = (fa * (sv>>> 8 & 0xff) + 127) / 255;
					int db = (fa * (sv & 0xff) + 127) / 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr<<16) | (dg<<8) | (db);
					dstix++;
				}
			}
		}
	}

}
