/*
 * Rewrites each destination pixel inside the clip by scaling its three 8-bit channels with a
 * factor fixed at 0xff, reading only the destination buffer. The clip is walked box by box and row
 * by row, indexing the int array at y * stride + x. At full factor each channel comes back as
 * itself. The word is rebuilt from bits 0 to 23 alone, so any top byte is cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointInReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // A null clip stands for the whole drawable, so a region is built from its extents before
        // the loop.
        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            for(int y = y1; y < y2; y++)
            {
                // Box coordinates index the storage directly: with stride 640 and a box from x 10
                // to 12 on row 2, the writes land on indices 1290 and 1291.
                int dstix = y * dstStride + x1;
                for(int x = x1; x < x2; x++, dstix++)
                {
                    int dv = dstRawStorage[dstix];
                    int dr, dg, db;
                    int fb;

                    fb = 0xff;
                    if(fb > 0xff)
                        fb = 0xff;

                    // Scale with rounding: a channel of 200 gives (200 * 255 + 127) / 255 = 51127
                    // / 255 = 200.
                    dr = (((dv>>>16) & 0xff)*fb+0x7F)/0xff;
                    dg = (((dv>>>8) & 0xff)*fb+0x7F)/0xff;
                    db = (((dv>>>0) & 0xff)*fb+0x7F)/0xff;

                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | (db<<0);
                }
            }
        }
    }
}
