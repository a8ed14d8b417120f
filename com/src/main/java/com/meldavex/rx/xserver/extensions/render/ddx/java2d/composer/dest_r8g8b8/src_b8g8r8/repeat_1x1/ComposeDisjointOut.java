/*
 * Clears every destination pixel inside the clip, or inside the drawable extents when no clip is
 * given, to zero. The source colour is still fetched from element 0 of the source buffer, but a
 * factor of 0 wipes it out in each channel, so the stored value does not depend on it.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

//
// Fa is 0 here, so the result is black.
//
public class ComposeDisjointOut implements IComposer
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
        // This read still needs the source buffer to hold at least one int, even though the result
        // ends up zero.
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

                    int fa = 0;
                    // fa is 0 and stays 0 after the clamp, so each channel is (c*0+127)/255 =
                    // 127/255 = 0 in integer division.
                    fa = (fa > 255 ? 255 : fa);

                    int dr = 0;
                    int dg = 0;
                    int db = 0;

                    dr = (((sv&0xff)*fa+0x7F)/255);
                    dg = ((((sv >>> 8)&0xff)*fa+0x7F)/255);
                    db = ((((sv >>> 16)&0xff)*fa+0x7F)/255);

                    // All three channels are 0, so the stored word is 0.
                    dstData[dstix] = (dr<<16)|(dg<<8)|db;
                }
            }
        }

    }
}
