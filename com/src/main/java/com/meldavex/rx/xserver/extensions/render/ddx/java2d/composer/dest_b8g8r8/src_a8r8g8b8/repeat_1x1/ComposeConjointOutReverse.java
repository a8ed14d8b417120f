/*
 * Applies Conjoint Out Reverse of one repeated source pixel to a b8g8r8 destination inside the
 * clip, darkening each pixel by the source's transparency. Source pixel 0 is read once. For each
 * clip box, row and pixel, the destination value is read, scaled by 255 minus source alpha and
 * written back, so the result depends on what the destination held before.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOutReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        int dv, sv;
        // This is the single source pixel, in a8r8g8b8 order with alpha in the top byte.
        sv = srcRawStorage[0];
        int dstix;
        int sa, fb, b, g, r;
        int x, y;
        int dx1, dy1, dx2, dy2;

        // A null clip stands for the whole destination drawable, built from its extents.
        if (dstClipOnSurface == null) {
            IRegionFactory rFactory = RegionFactory.getInstance();
            dstClipOnSurface = rFactory.createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box b1 : dstClipOnSurface) {
            dx1 = b1.getX1();
            dy1 = b1.getY1();
            dx2 = b1.getX2();
            dy2 = b1.getY2();

            for (y = dy1; y < dy2; y++) {
                // Box ends are exclusive, and the stride is in int elements, so this is the index
                // of the box's first pixel in row y.
                dstix = y * dstStride + dx1;
                for (x = dx1; x < dx2; x++) {
                    dv = dstRawStorage[dstix];
                    int fbDiv = 255;
                    /* fb = 1 - MIN (sa / da, 1), with da = 1
                     */
                    sa = (sv >>> 24);
                    // (255 * sa) / 255 is just sa, at most 255, so the next line always yields 255
                    // - sa. For example, alpha 64 gives fb = 191.
                    fb = (255 * sa) / 255;
                    fb = fb > 255 ? 0x00 : 255 - fb;

                    // Channels come from the destination's own layout, with red in the low byte
                    // and blue in bits 16 to 23. For example, red 200 with fb 191 gives (38200 +
                    // 127) / 255 = 150.
                    r = (((dv) & 0xff) * fb + 0x7f) / 255;
                    g = (((dv >>> 8) & 0xff) * fb + 0x7f) / 255;
                    b = (((dv >>> 16) & 0xff) * fb + 0x7f) / 255;

                    // Repacks the channels in the same b8g8r8 layout, with the top byte zero.
                    dstRawStorage[dstix] = (b << 16) | (g << 8) | r;
                    dstix++;
                }
            }
        }
    }
}
