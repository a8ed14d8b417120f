/*
 * Multiplies each destination pixel's colour channels inside the clip by the matching channels of
 * one source colour, and keeps the destination alpha. The clip boxes drive a row-by-row walk over
 * the destination's packed int storage, and each pixel is read, recomputed and written back in
 * place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInForCA implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Both buffers must be int-backed or the cast throws. Only word 0 of the source is read
        // next, so one colour applies to every pixel.
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // FIXME! Should we use repeat at some point?
        int sv = srcRawStorage[0];
        // With no clip, a region covering the drawable's full extents is used instead.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                // Box coordinates index the storage directly: rows are stride ints apart, and x2
                // and y2 are exclusive.
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int da = dv >>> 24;
                    // Compute the source
                    int dr = ((sv & 0xff) * ((dv >>> 16) & 0xff) + 0x7f) / 0xff;
                    // Like red, each product adds 0x7f before dividing by 0xff, so it rounds to
                    // nearest. For example, 128 times 200 is 25600, plus 127 is 25727, and over
                    // 255 that gives 100. Source red comes from the low byte of sv but is stored
                    // in bits 16 to 23.
                    int dg = (((sv >>> 8) & 0xff) * ((dv >>> 8) & 0xff) + 0x7f) / 0xff;
                    int db = (((sv >>> 16) & 0xff) * (dv & 0xff) + 0x7f) / 0xff;
                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);
                    dstix++;
                }
            }
        }
    }

}
