/*
 * Multiplies each destination pixel inside the clip, or inside the drawable extents when the clip
 * is null, channel by channel with the single colour held in element 0 of the source buffer. The
 * source's lowest byte scales the destination's bits 16 to 23, and its bits 16 to 23 scale the
 * destination's lowest byte; products are rounded to the nearest value from 0 to 255, and bits 24
 * to 31 become zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Specialized version of ComposeIn for component alpha: each destination
 * channel is multiplied by the matching source channel.
 */
public class ComposeInForCA implements IComposer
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
                int dstix = (y * dstStride) + minClipX;
                for (int x = minClipX; x < maxClipX; x++, dstix++) {

                    int dv = dstData[dstix];
                    int dr;
                    int dg;
                    int db;

                    // Adding 0x7F before dividing by 0xFF rounds to nearest: 128 and 255 give
                    // (32640+127)/255 = 128, and 128 and 128 give 16511/255 = 64.
                    dr = ((sv & 0xff) * ((dv >>> 16) & 0xff) + 0x7F) / 0xFF;
                    dg = (((sv >>> 8) & 0xff) * ((dv >>> 8) & 0xff) + 0x7F) / 0xFF;
                    db = (((sv >>> 16) & 0xff) * (dv & 0xff) + 0x7F) / 0xFF;

                    // No clamp is needed: the largest product, 255*255, yields 65152/255 = 255.
                    dstData[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }

    }
}
