/*
 * Composites one source pixel, read from index 0 of the source buffer, into every destination
 * pixel inside the clip and rewrites each pixel in place in the 32-bit destination buffer. For
 * each pixel, the source weight fa is 255 minus the destination alpha. The destination weight fb
 * is 255 where destination alpha is non-zero and 0 where it is zero. The weighted channels are
 * summed, rounded, clamped to 255 and repacked with alpha in the top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointAtopReverse implements IComposer {

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Source alpha is not read. The source's low byte feeds red and bits 16-23 feed blue, so
        // the channel order is swapped on the way into the destination.
        int sv = srcRawStorage[0];

        if (dstClipOnSurface == null) {
            // A null clip is replaced by a region over the drawable's extents, so the whole
            // drawable is composited.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            int y = dy1;
            while (y < dy2) {
                // Each row starts at y * stride + x1 in the int array; x2 and y2 are exclusive
                // bounds.
                int dstix = y * dstStride + dx1;
                int x = dx1;
                while (x < dx2) {
                    int da, dr, dg, db, fa, fb, dv, faDiv, fbDiv;

                    dv = dstRawStorage[dstix];
                    faDiv = 255;
                    fa = faDiv * (255 - (dv >>> 24)) / 255;
                    if (fa > 255) { fa = 255; }
                    fbDiv = dv >>> 24;
                    // 0 / fbDiv is 0 for any non-zero alpha, so the next line makes fb 255; alpha
                    // 0 gives MAX_VALUE, which the next line turns into 0.
                    fb = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv;
                    fb = fb > 255 ? 0 : 255 - fb;

                    // Example: destination alpha 128 gives fa 127 and fb 255. Source red 200 with
                    // destination red 100 gives (25400 + 25500 + 127) / 255 = 200, and alpha gives
                    // (32385 + 32640 + 127) / 255 = 255.
                    da = (255 * fa + (dv >>> 24) * fb + 127) / 255;
                    if (da > 255) { da = 255; }
                    dr = ((sv & 0xff) * fa + ((dv >>> 16) & 0xff) * fb + 127) / 255;
                    if (dr > 255) { dr = 255; }
                    dg = (((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb + 127) / 255;
                    if (dg > 255) { dg = 255; }
                    db = (((sv >>> 16) & 0xff) * fa + (dv & 0xff) * fb + 127) / 255;
                    if (db > 255) { db = 255; }

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    x++;
                    dstix++;
                }
                y++;
            }
        }
    }

}
