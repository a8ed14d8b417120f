/*
 * Writes the single source colour from element 0 of the source buffer to each destination pixel in
 * the clip, or in the drawable extents when no clip is given, with its channels reordered so the
 * source's lowest byte becomes bits 16 to 23. Each channel is the source byte times 255 plus the
 * destination byte times fb, rounded, divided by 255, then capped at 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

//	bc = sc + dc*Fb
//  Fb = min((1-da)/sa, 1)
public class ComposeDisjointOver implements IComposer 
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
					
					int fb = 0;
					// fb is 0 here, so the destination term vanishes and each channel is exactly
					// the source byte: 0x40 gives (255*64+0+127)/255 = 16447/255 = 64.
					fb = (fb > 255 ? 255 : fb);

					int dr = 0;
					int dg = 0;
					int db = 0;

					dr = (((255*(sv&0xff))+(((dv >>> 16)&0xff)*fb)+0x7F)/255);
					// The cap matters only for a nonzero fb: with both bytes at 255 and fb at 255
					// the sum is (65025+65025+127)/255 = 510.
					if (dr > 255) {
                        dr = 255;
                    }

					dg = (((255*((sv >>> 8)&0xff))+(((dv >>> 8)&0xff)*fb)+0x7F)/255);
					if (dg > 255) {
                        dg = 255;
                    }

					db = (((255*((sv >>> 16)&0xff))+((dv&0xff)*fb)+0x7F)/255);
					if (db > 255) {
                        db = 255;
                    }
					
					dstData[dstix] = (dr<<16)|(dg<<8)|db;
				}
			}
        }
	}

}
