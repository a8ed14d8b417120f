/*
 * Adds a single source colour to every destination pixel inside the clip, channel by channel with
 * saturation, for a source that repeats from one pixel. Only the first element of the source
 * buffer is read, so srcX, srcY, dstX and dstY have no effect. A null clip is widened to the
 * destination drawable's extents, and boxes are walked row by row using the destination storage
 * stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAdd implements IComposer {
    @Override
    public void compose(
                        final Picture srcPicture, final Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        // Get the buffers etc required to do the composition
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // The source repeats from one pixel, so its colour is fetched once before the loops and
        // reused for every destination pixel.
        final int sv = srcRawStorage[0];


        // Calculate the region we will be working on
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        // Walk through the clip of the surface
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Loop over X
                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];

                    int dr = ((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF);
                    // Sums above 255 clamp instead of carrying into the next channel: source red
                    // 200 plus destination red 100 gives 300, stored as 255.
                    if (dr > 0xFF) { dr = 0xFF; }
                    int dg = ((sv >>>  8) & 0xFF) + ((dv >>>  8) & 0xFF);
                    if (dg > 0xFF) { dg = 0xFF; }
                    int db = ((sv >>>  0) & 0xFF) + ((dv >>>  0) & 0xFF);
                    if (db > 0xFF) { db = 0xFF; }

                    // Set the output
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    // The packed result keeps only RGB, so bits 24 to 31 of each written pixel are
                    // zero.
                    dstix++;
                }
            }
        }

    }
}
