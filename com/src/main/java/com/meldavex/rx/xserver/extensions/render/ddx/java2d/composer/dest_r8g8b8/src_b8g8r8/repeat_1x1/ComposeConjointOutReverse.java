/*
 * Clears every destination pixel inside the clip by scaling its channels with an inverted factor,
 * reading only the destination buffer. The factor starts at 0xff and becomes 0xff - 0xff = 0. Each
 * channel then works out to (c * 0 + 127) / 255 = 0, and the word written is 0. When no clip is
 * passed, a region covering the drawable extents is used, and each box is walked row by row at
 * index y * stride + x.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOutReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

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
                // Each row restarts from y * stride + x1 rather than continuing from the previous
                // row, so columns outside the box are skipped.
                int dstix = y * dstStride + x1;
                for(int x = x1; x < x2; x++, dstix++)
                {
                    int dv = dstRawStorage[dstix];
                    int dr, dg, db;
                    int fb;

                    fb = 0xff;

                    fb = fb > 0xff ? 0 : 0xff - fb;

                    // Red is read from bits 16 to 23 and written back there, so this layout
                    // matches the destination. With fb at 0 the result is 0 for any input.
                    dr = ((((dv>>>16) & 0xff)*fb)+0x7f)/0xff;
                    dg = ((((dv>>>8) & 0xff)*fb)+0x7f)/0xff;
                    db = ((((dv>>>0) & 0xff)*fb)+0x7f)/0xff;

                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | (db<<0);
                }
            }
        }
    }
}
