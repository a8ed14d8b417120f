/*
 * Paints the clipped destination area with the single colour held in element 0 of the source
 * buffer, moving the source's lowest byte into bits 16 to 23 and its bits 16 to 23 into the lowest
 * byte. Boxes of the clip region, or of the destination extents when no clip is given, are walked
 * row by row, and each pixel is written on its own with bits 24 to 31 left zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

//  Fa is 1 and Fb is 0 here, so the source colour is written
//  with its channels swapped from b8g8r8 to r8g8b8.
//
public class ComposeDisjointIn implements IComposer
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
                // Clip boxes index storage directly as y*stride+x, with x2 and y2 exclusive, so a
                // box outside the buffer makes the array access throw.
                int dstix = (y * dstStride)+minClipX;
                for (int x = minClipX; x < maxClipX; x++, dstix++) {

                    int fa = 0;
                    // fa is 0 before this line, so it becomes 255 and each channel keeps its
                    // value: 0x11 gives (17*255+127)/255 = 17.
                    fa = (fa > 255 ? 0 : 255-fa);

                    int dr = 0;
                    int dg = 0;
                    int db = 0;

                    dr = (((sv&0xff)*fa+0x7F)/255);
                    dg = ((((sv >>> 8)&0xff)*fa+0x7F)/255);
                    db = ((((sv >>> 16)&0xff)*fa+0x7F)/255);

                    dstData[dstix] = (dr<<16)|(dg<<8)|db;
                }
            }
        }

    }
}
