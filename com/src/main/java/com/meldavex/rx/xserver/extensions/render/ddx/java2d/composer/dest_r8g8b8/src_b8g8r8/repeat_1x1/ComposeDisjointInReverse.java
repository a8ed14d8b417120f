/*
 * Rewrites each destination pixel inside the clip, or inside the whole drawable when the clip is
 * null, from its own low three bytes, so the colour is kept and bits 24 to 31 become zero. The
 * source picture is not read at all; only the destination buffer and its stride are used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

//  Fb is 1 here, so the destination colour is kept.
//
public class ComposeDisjointInReverse implements IComposer
{

    public void compose(Picture src, Picture dst, Region clipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {

        IDDXDrawable dstDrawable = dst.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstRaw = dstDrawable.getBuffer();
        int dstData[] = (int[])dstRaw.getRawStorage();
        int dstStride = dstRaw.getStorageStride();

        if (clipOnSurface == null) {
            clipOnSurface = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        for (Box clip : clipOnSurface) {

            int minClipX = clip.getX1();
            int minClipY = clip.getY1();
            int maxClipX = clip.getX2();
            int maxClipY = clip.getY2();

            for (int y = minClipY; y < maxClipY; y++) {
                // Each row starts at y*stride+x1, so the stride counts ints, not bytes.
                int dstix = (y * dstStride)+minClipX;
                for (int x = minClipX; x < maxClipX; x++, dstix++) {

                    int dv = dstData[dstix];

                    int fb = 0;
                    // fb is 0 before this line, so it becomes 255 and (c*255+127)/255 returns c
                    // unchanged for every c from 0 to 255.
                    fb = (fb > 255 ? 0 : 255-fb);

                    int dr = 0;
                    int dg = 0;
                    int db = 0;

                    dr = ((((dv >>> 16)&0xff)*fb+0x7F)/255);
                    dg = ((((dv >>> 8)&0xff)*fb+0x7F)/255);
                    db = (((dv&0xff)*fb+0x7F)/255);

                    // Repacking drops the top byte: 0xFF102030 is stored as 0x00102030.
                    dstData[dstix] = (dr<<16)|(dg<<8)|db;
                }
            }
        }

    }
}
