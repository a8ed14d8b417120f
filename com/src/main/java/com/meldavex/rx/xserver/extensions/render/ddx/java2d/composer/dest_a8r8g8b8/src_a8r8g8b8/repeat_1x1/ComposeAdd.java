/*
 * Adds one source colour to every destination pixel inside the clip, channel by channel, and caps
 * each sum at 255. The colour is the first int of the source buffer. The destination buffer is
 * read and rewritten in place as packed 32-bit ARGB ints at index y*stride+x. When no clip is
 * given, the drawable's full extents are used, so the clip region alone decides which pixels
 * change.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAdd implements IComposer {
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
            // Source - A8R8G8B8, only a single pixel available (repeat = N)
            // Destination - A8R8G8B8

        // Grab the drawable underlying each of the pictures
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dst = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])dst.getRawStorage();
        final int dstStride = dst.getStorageStride();

        ISurfaceBuffer src = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])src.getRawStorage();
        // Element 0 is the only source pixel read, so the same colour is added to every pixel.
        final int sv = srcRawStorage[0]; // Repeat property of source, only need the single pixel

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {    // Only iterate on rectangles specified in the clip
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                // Boxes are half-open, so x2 and y2 are excluded; with stride 640, y 2 and x1 5,
                // the row starts at index 1285.
                int dstix = y*dstStride+dx1;
                for (int x = dx1; x < dx2; x++, dstix++) {
                    final int dv = dstRawStorage[dstix];

                    int dstA, dstR, dstG, dstB;

                    // The unsigned shift keeps alpha in 0..255 even when the top bit is set; sums
                    // can reach 510 and are clamped, so 0xC0 + 0x80 = 0x140 becomes 0xFF.
                    dstA = (sv>>>24) + (dv>>>24);
                    if (dstA > 0xff) dstA = 0xff;

                    dstR = ((sv>>>16)&0xff) + ((dv>>>16)&0xff);
                    if (dstR > 0xff) dstR = 0xff;

                    dstG = ((sv>>>8)&0xff) + ((dv>>>8)&0xff);
                    if (dstG > 0xff) dstG = 0xff;

                    dstB = (sv&0xff) + (dv&0xff);
                    if (dstB > 0xff) dstB = 0xff;

                    dstRawStorage[dstix] = (dstA<<24)|(dstR<<16)|(dstG<<8)|dstB;
                }
            }
        }
    }
}
