/*
 * Rewrites each destination pixel inside the clip from its own red, green and blue bytes; the
 * source picture is not read. compose walks each box row by row, unpacks the destination int, and
 * packs the same three channels back. The colours keep their values, while bits 24 to 31 become
 * zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * r = dst * mask
 */
public class ComposeInReverse implements IComposer
{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Init
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int dr;
        int dg;
        int db;
        int dv;

        // Iterate over the clip regions
        if (dstClipOnSurface == null) {
            // A null clip means the whole drawable, so a region is made from its extents.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            int dstix;
            for (int y = dy1; y < dy2; ++y) {
                // Each row starts at y * dstStride + dx1 and runs to dx2 - 1.
                dstix = (y * dstStride) + dx1;

                for (int x = dx1; x < dx2; ++x) {
                    // For example, 0x80FF4010 unpacks to 0xFF, 0x40 and 0x10, and is stored back
                    // as 0x00FF4010.
                    dv = dstRawStorage[dstix];
                    dr = ((dv >>> 16) & 0xff);
                    dg = ((dv >>> 8) & 0xff);
                    db = (dv & 0xff);

                    // Write dest value
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    ++dstix;
                }
            }
        }
    }
}
