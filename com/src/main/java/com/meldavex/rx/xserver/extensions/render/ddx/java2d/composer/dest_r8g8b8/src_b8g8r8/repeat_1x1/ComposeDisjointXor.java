/*
 * Sets each destination pixel in the clip, or in the drawable extents when the clip is null, to
 * source times fa plus destination times fb per channel, rounded and divided by 255, with the
 * source's lowest byte paired with the destination's bits 16 to 23. Both factors are 0 as written,
 * so every pixel comes out zero, although the source's element 0 and the destination are still
 * read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

// bc = sc*Fa+dc*Fb
// Fa = min((1-sa)/da, 1) 
// Fb = min((1-da)/sa, 1)
public class ComposeDisjointXor implements IComposer 
{

	public void compose(Picture src, Picture dst, Region clipOnSurface, int srcX, int srcY, int dstX, int dstY) 
	{
        IDDXDrawable dstDrawable = dst.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = src.getDrawable().getDDXDrawable();

		ISurfaceBuffer dstRaw = dstDrawable.getBuffer();
		int dstData[] = (int[])dstRaw.getRawStorage();
		int dstStride = dstRaw.getStorageStride();

        ISurfaceBuffer srcRaw = srcDrawable.getBuffer();
        int srcData[] = (int[])srcRaw.getRawStorage();
        int sv = srcData[0];

        if (clipOnSurface == null) {
            clipOnSurface = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }
		
		for (Box clip : clipOnSurface) {

            int minClipX = clip.getX1();
            int minClipY = clip.getY1();
            int maxClipX = clip.getX2();
            int maxClipY = clip.getY2();

			for (int y = minClipY; y < maxClipY; y++) {
				int dstix = (y * dstStride)+minClipX;
				for (int x = minClipX; x < maxClipX; x++, dstix++) {

					int dv = dstData[dstix];
					
					int fa = 0;
					fa = (fa > 255 ? 255 : fa);

					int fb = 0;
					// fa and fb start at 0 and the clamps keep them there, so each channel is
					// (0+0+127)/255 = 0.
					fb = (fb > 255 ? 255 : fb);

					int dr = 0;
					int dg = 0;
					int db = 0;

					dr = ((((sv&0xff)*fa)+(((dv >>> 16)&0xff)*fb)+0x7F)/255);
					// The cap guards the sum when both factors reach 255: source and destination
					// bytes of 255 then give 510 before clamping.
					if (dr > 255) {
                        dr = 255;
                    }

					dg = ((((sv >>> 8)&0xff)*fa)+(((dv >>> 8)&0xff)*fb)+0x7F)/255;
					if (dg > 255) {
                        dg = 255;
                    }

					db = (((((sv >>> 16)&0xff)*fa)+((dv&0xff)*fb)+0x7F)/255);
					if (db > 255) {
                        db = 255;
                    }

					// Bits 24 to 31 of the stored word are always zero.
					dstData[dstix] = (dr<<16)|(dg<<8)|db;
				}
			}
        }
	}

}
