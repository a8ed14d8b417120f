/*
 * Blends one source pixel into every destination pixel inside the clip, in place in the
 * destination's int array. Each pixel weights the source colour by 255 minus destination alpha. It
 * weights the destination by 0 when the destination is fully transparent and by 255 otherwise,
 * then rounds and clamps each channel to 255 before repacking.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointAtopReverse implements IComposer {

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
			// With no clip, the whole drawable extent is composed.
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
				// Boxes are in surface coordinates, so a row starts at y times the stride in ints;
				// with stride 640, the point (10, 5) is index 3210.
				int dstix = y * dstStride + dx1;
				
				for (int x = dx1; x < dx2; x++)
				{
					int dv = dstRawStorage[dstix];
					
					int fa = 255*(255-(dv>>>24))/255;
					if (fa > 255)
						fa = 255;

					// Alpha 0 gives Integer.MAX_VALUE, which the next line maps to 0; any other
					// alpha gives 0/alpha = 0, which the next line maps to 255.
					int fb = (dv >>> 24) == 0 ? Integer.MAX_VALUE : 0/(dv >>> 24);
					fb = fb > 255 ? 0 : 255 - fb;

					int da = (fa * 255 + fb * (dv >>> 24) + 127) / 255;
					if (da > 255)
						da = 255;
					
					// Sums can exceed 65025: with alpha 100 and both reds 255, (155*255 + 255*255
					// + 127)/255 = 410, clamped to 255.
					int dr = (fa * (sv>>> 16 & 0xff) + fb * (dv>>> 16 & 0xff) + 127) / 255;
					if (dr > 255)
						dr = 255;
					int dg = (fa * (sv>>> 8 & 0xff) + fb * (dv>>> 8 & 0xff) + 127) / 255;
					if (dg > 255)
						dg = 255;
					int db = (fa * (sv & 0xff) + fb * (dv & 0xff) + 127) / 255;
					if (db > 255)
						db = 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr<<16) | (dg<<8) | (db);
					dstix++;
				}
			}
		}
	}

}
