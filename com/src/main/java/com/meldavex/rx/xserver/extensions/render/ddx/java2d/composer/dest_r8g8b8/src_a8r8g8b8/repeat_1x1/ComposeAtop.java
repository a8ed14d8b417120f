/*
 * Blends one repeated source pixel into each destination pixel in the clip and writes the result
 * back in place. The result is the source colour plus the destination scaled by 255 minus the
 * source alpha, in 8-bit integer math. The colour comes from the first element of the source
 * array. The clip, or the full drawable extent when none is passed, is walked box by box in
 * surface coordinates, one row at a time.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtop implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // surface is the destination surface
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // src is the source surface
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // the source repeats a single pixel
        int sv = srcRawStorage[0];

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

                    // fb is the destination's weight, 255 minus the source alpha, so an opaque
                    // source gives 0 and the result is just the source colour.
                    int fb = 255 - (sv >>> 24);
                    // Scaling the source by 255 lets one division by 255 serve both terms, and
                    // adding 127 rounds to nearest. For example, source red 100 with alpha 128
                    // over destination red 200 gives (25500 + 25400 + 127) / 255 = 200. The cap
                    // catches sums where a source channel is larger than its alpha.
                    int dr = ((sv >>> 16) & 0xff)*255 + ((dv >>> 16) & 0xff) * fb + 127; dr /= 255; if (dr > 255) dr = 255;
                    int dg = ((sv >>> 8) & 0xff)*255 + ((dv >>> 8) & 0xff) * fb + 127; dg /= 255; if (dg > 255) dg = 255;
                    int db = ((sv >>> 0) & 0xff)*255 + ((dv >>> 0) & 0xff) * fb + 127; db /= 255; if (db > 255) db = 255;

                    // The top byte is stored as zero, so only red, green and blue survive.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db << 0);

                    dstix++;
                }
            }
        }
    }
}
