/*
 * Fills each destination pixel inside the clip, or inside the drawable extents when no clip is
 * given, with the colour in element 0 of the source buffer, copied straight through with no
 * scaling. The source's lowest byte goes to bits 16 to 23, its middle byte stays in bits 8 to 15,
 * and its bits 16 to 23 go to the lowest byte; bits 24 to 31 are dropped.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

//  bc = sc*Fa
public class ComposeIn implements IComposer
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
        // The source buffer must hold at least one int; element 0 is the only source value read.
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

                    int dr = 0;
                    int dg = 0;
                    int db = 0;

                    dr = (sv&0xff);
                    dg = ((sv >>> 8)&0xff);
                    db = ((sv >>> 16)&0xff);

                    // For example, source 0x00332211 is stored as 0x00112233.
                    dstData[dstix] = (dr<<16)|(dg<<8)|db;
                }
            }
        }

    }
}
