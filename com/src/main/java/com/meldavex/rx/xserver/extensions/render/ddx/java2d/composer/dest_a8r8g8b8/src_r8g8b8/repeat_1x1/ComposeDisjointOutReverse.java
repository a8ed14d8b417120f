/*
 * Keeps destination pixels whose alpha is 0 and clears every other pixel inside the clip to all
 * zeros. Only the destination surface is read and written, one box and row at a time.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOutReverse implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
		{
			// A null clip composes over the whole drawable extent.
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
				int dstix = y * dstStride + dx1;
				
				for (int x = dx1; x < dx2; x++)
				{
					int dv = dstRawStorage[dstix];
					
					// Alpha 0 yields Integer.MAX_VALUE, which is clamped to 255 below; a nonzero
					// alpha yields 0/alpha = 0.
					int fb = (dv >>> 24) == 0 ? Integer.MAX_VALUE : 0/(dv >>> 24);
					if (fb > 255) fb = 255;

					// With fb 255 a channel c rounds back to c, as in (255*90 + 127)/255 = 90;
					// with fb 0 every channel, alpha included, is 0.
					int da = (fb * ((dv>>>24)) + 127)/255;
					int dr = (fb * ((dv>>>16 & 0xff)) + 127)/255;
					int dg = (fb * ((dv>>>8 & 0xff)) + 127)/255;
					int db = (fb * ((dv & 0xff)) + 127)/255;
					
					dstRawStorage[dstix] = (da << 24) | (dr<<16) | (dg<<8) | (db);
					dstix++;
				}
			}
		}
	}

}
