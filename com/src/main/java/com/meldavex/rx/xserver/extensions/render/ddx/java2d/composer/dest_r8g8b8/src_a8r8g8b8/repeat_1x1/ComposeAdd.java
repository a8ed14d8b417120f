/*
 * Adds one repeated source pixel to every destination pixel inside the clip, channel by channel
 * with saturation, and writes each result back in place. The colour comes from the first element
 * of the source array, and its alpha byte is never read. Clip boxes are walked in surface
 * coordinates, row by row. Each row starts at index y times the stride plus the box's left edge.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAdd implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // surface is the destination surface
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast expects one packed pixel per int, so the stride is counted in ints, not bytes.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // src is the source surface
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // the source repeats a single pixel
        int sv = srcRawStorage[0];

        // When no clip is given, the whole drawable extent is composited.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for ( Box box : dstClipOnSurface ) {
            int dx1, dy1, dx2, dy2;

            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            for ( int y = dy1; y < dy2; y++ ) {
                int dstix = (y * dstStride) + dx1;

                for ( int x = dx1; x < dx2; x++ ) {

                    int dv = dstRawStorage[dstix];

                    // Each sum is capped at 255 so it fits its byte: a red of 200 over a red of
                    // 100 gives 300, which is stored as 255.
                    int dr = ((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff); if (dr > 255) dr = 255;
                    int dg = ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff); if (dg > 255) dg = 255;
                    int db = ((sv >>> 0) & 0xff) + ((dv >>> 0) & 0xff); if (db > 255) db = 255;

                    // The top byte is written as zero, so any destination bits above red are
                    // dropped.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db << 0);

                    dstix++;
                }
            }
        }
    }
}
