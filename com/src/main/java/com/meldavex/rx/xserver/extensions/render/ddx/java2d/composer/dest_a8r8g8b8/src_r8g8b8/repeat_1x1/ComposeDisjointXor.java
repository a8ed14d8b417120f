/*
 * Combines the single source colour with each destination pixel inside the clip, in place. The
 * source weight is 255 minus destination alpha, and the destination weight is 255 when destination
 * alpha is 0 and 0 otherwise. A transparent pixel therefore gets source plus destination, clamped,
 * and any other pixel gets the source scaled by 255 minus its alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointXor implements IComposer {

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
			// A null clip composes over the whole drawable extent.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for (Box box :dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++)
			{
				int dstix = y * dstStride + dx1;
				
				for (int x = dx1; x < dx2; x++)
				{
					int dv = dstRawStorage[dstix];
					
					// Evaluates to 255 minus destination alpha.
					int fa = 255*(255-(dv>>>24))/255;
					if (fa > 255)
						fa = 255;

					// Alpha 0 yields Integer.MAX_VALUE, which is clamped to 255 below; a nonzero
					// alpha yields 0/alpha = 0.
					int fb = (dv >>> 24) == 0 ? Integer.MAX_VALUE : 0/(dv >>> 24);
					if (fb > 255)
						fb = 255;

					// Alpha 0 gives (65025 + 127)/255 = 255; alpha 100 gives fb 0 and (155*255 +
					// 127)/255 = 155.
					int da = (fa * 255 + fb * (dv >>> 24) + 127) / 255;
					if (da > 255)
						da = 255;
					
					int dr = (fa * (sv>>> 16 & 0xff) + fb * (dv>>> 16 & 0xff) + 127) / 255;
					if (dr > 255)
						dr = 255;
					int dg = (fa * (sv>>> 8 & 0xff) + fb * (dv>>> 8 & 0xff) + 127) / 255;
					if (dg > 255)
						dg = 255;
					int db = (fa * (sv & 0xff) + fb * (dv & 0xff) + 127) / 255;
					if (db > 255)
						db = 255;
					
					// The clamps above keep each channel within 8 bits, so the shifts do not spill
					// into neighbouring channels.
					dstRawStorage[dstix] = (da << 24) | (dr<<16) | (dg<<8) | (db);
					dstix++;
				}
			}
		}
	}

}
