/*
 * Writes the colour of one repeated source pixel, weighted by a factor derived from its alpha,
 * into each destination pixel in the clip. The old destination values are never read. The colour
 * comes from the first element of the source array. A null clip becomes the drawable extent, and
 * boxes are walked row by row from index y times the stride plus the box's left edge.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointIn implements IComposer {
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

                    // im is 255, standing for a weight of one in 8-bit fixed point.
                    final int im = (1 << 8) - 1;

                    int faDiv = sv >>> 24;
                    // Alpha is at most 255, so 65025 / alpha is at least 255 and the cap always
                    // leaves fa at 255. Alpha 128 gives 508, capped to 255, and alpha 0 takes the
                    // MAX_VALUE branch to avoid dividing by zero.
                    int fa = (faDiv == 0) ? Integer.MAX_VALUE : (im*im) / faDiv; if (fa > im) fa = im;

                    // With fa at 255, (s * 255 + 127) / 255 returns s unchanged: red 100 gives
                    // (25500 + 127) / 255 = 100. The destination therefore receives the source's
                    // red, green and blue.
                    int dr = ((sv >>> 16) & 0xff)*fa + (im/2); dr /= im;
                    int dg = ((sv >>> 8) & 0xff)*fa + (im/2); dg /= im;
                    int db = ((sv >>> 0) & 0xff)*fa + (im/2); db /= im;

                    // The top byte is written as zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db << 0);

                    dstix++;
                }
            }
        }
    }
}
