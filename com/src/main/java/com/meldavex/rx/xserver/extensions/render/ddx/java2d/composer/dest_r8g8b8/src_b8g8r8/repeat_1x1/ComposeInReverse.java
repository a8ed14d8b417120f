/*
 * Rewrites each destination pixel inside the clip, or inside the whole drawable extents when no
 * clip is given, from its own bits 0 to 23, so the colour stays the same while bits 24 to 31 are
 * cleared. Only the destination buffer is read; the source picture is never fetched.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

// The destination colour is kept unchanged.
public class ComposeInReverse implements IComposer
{

    public void compose(Picture src, Picture dst, Region clipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {

        IDDXDrawable dstDrawable = dst.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstRaw = dstDrawable.getBuffer();
        int dstData[] = (int[])dstRaw.getRawStorage();
        int dstStride = dstRaw.getStorageStride();

        if (clipOnSurface == null) {
            // The null case builds a region from the destination's extents so the whole drawable
            // is processed.
            clipOnSurface = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        for (Box clip : clipOnSurface) {

            int minClipX = clip.getX1();
            int minClipY = clip.getY1();
            int maxClipX = clip.getX2();
            int maxClipY = clip.getY2();

            for (int y = minClipY; y < maxClipY; y++) {
                // Clip coordinates index the int storage directly at y*stride+x, with x2 and y2
                // exclusive.
                int dstix = (y * dstStride)+minClipX;
                for (int x = minClipX; x < maxClipX; x++, dstix++) {

                    int dv = dstData[dstix];

                    int dr = 0;
                    int dg = 0;
                    int db = 0;

                    dr = ((dv >>> 16)&0xff);
                    dg = ((dv >>> 8)&0xff);
                    db = (dv&0xff);

                    // Unpacking and repacking drops the top byte: 0x80AABBCC becomes 0x00AABBCC.
                    dstData[dstix] = (dr<<16)|(dg<<8)|db;
                }
            }
        }

    }
}
