/*
 * Scales each destination pixel in the clip by weights derived from the alpha of one repeated
 * source pixel, in 8-bit fixed point with im, 255, as one, and stores the result in place. The
 * source colour is weighted by fa, which always works out to zero. The alpha comes from the first
 * element of the source array. A null clip becomes the drawable extent, walked box by box.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtopReverse implements IComposer {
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

                    // im is 255, the fixed-point one.
                    final int im = (1 << 8) - 1;
                    int dv = dstRawStorage[dstix];

                    int faDiv = sv >>> 24;
                    // 65025 / alpha is at least 255; anything above 255 sets fa to 0, and exactly
                    // 255, reached at alpha 255, gives 255 - 255 = 0. Alpha 0 takes the MAX_VALUE
                    // branch, which also leads to 0, so fa is 0 for every alpha. For alpha 128,
                    // 508 > 255 gives 0.
                    int fa = (faDiv == 0) ? Integer.MAX_VALUE : (im*im) / faDiv; if (fa > im) fa = 0; else fa = im - fa;
                    int fbDiv = (1 << 8) - 1;
                    // fb works out to the source alpha, which never exceeds im, so the cap does
                    // not change it.
                    int fb = ((im*(sv >>> 24)) / fbDiv); if (fb > im) fb = im;

                    // With fa at 0, this is the destination times alpha over 255, rounded: red 200
                    // with alpha 128 gives (25600 + 127) / 255 = 100.
                    int dr = ((sv >>> 16) & 0xff)*fa + ((dv >>> 16) & 0xff)*fb + (im/2); dr /= im; if (dr > 255) dr = 255;
                    int dg = ((sv >>> 8) & 0xff)*fa + ((dv >>> 8) & 0xff)*fb + (im/2); dg /= im; if (dg > 255) dg = 255;
                    int db = ((sv >>> 0) & 0xff)*fa + ((dv >>> 0) & 0xff)*fb + (im/2); db /= im; if (db > 255) db = 255;

                    // The top byte is written as zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db << 0);

                    dstix++;
                }
            }
        }
    }
}
