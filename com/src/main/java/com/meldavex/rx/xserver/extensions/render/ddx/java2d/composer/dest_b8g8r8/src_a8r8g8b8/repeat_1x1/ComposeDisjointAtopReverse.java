/*
 * Composites one repeated source pixel Disjoint Atop Reverse onto a b8g8r8 destination within the
 * clip, taking destination alpha as 1. For each pixel, a source weight fa and a destination weight
 * fb are derived from source alpha. The weighted channels are summed with rounding, clamped and
 * written back. The source contributes only where its alpha is 0, and the destination is kept in
 * proportion to source alpha.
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

public class ComposeDisjointAtopReverse implements IComposer {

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
        int fa, fb, b, g, r;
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
                // Box ends are exclusive, and the stride is in int elements, so this is the first
                // pixel of row y in the box.
                dstix = y * dstStride + dx1;
                for (x = dx1; x < dx2; x++) {
                    dv = dstRawStorage[dstix];

                    /* sv * fa + dv * fb, with da = 1
                     * fa = 1 only when sa is 0
                     * fb = sa
                     */
                    fa = (sv >>> 24) == 0 ? 0x7fffffff : 0 / (sv >>> 24);
                    if (fa > 255) {
                        fa = 255;
                    }

                    int fbDiv = 255;
                    // 255 * (255 - sa) / 255 is 255 - sa, and the next line flips it back, so fb =
                    // sa. For example, alpha 64 gives 191, then 64.
                    fb = (255 * (255 - (sv >>> 24))) / 255;
                    fb = fb > 255 ? 0 : 255 - fb;

                    // For example, alpha 0 with source red 40 and destination red 200 gives fa 255
                    // and fb 0, so (10200 + 127) / 255 = 40, the source color.
                    r = ((sv >>> 16 & 0xff) * fa + ((dv) & 0xff) * fb + 0x7f) / 255;
                    if (r > 255) {
                        r = 255;
                    }

                    g = ((sv >>> 8 & 0xff) * fa + ((dv >>> 8) & 0xff) * fb + 0x7f) / 255;
                    if (g > 255) {
                        g = 255;
                    }

                    b = ((sv & 0xff) * fa + ((dv >>> 16) & 0xff) * fb + 0x7f) / 255;
                    if (b > 255) {
                        b = 255;
                    }

                    // Repacks as b8g8r8, with red in the low byte and blue in bits 16 to 23.
                    dstRawStorage[dstix] = (b << 16) | (g << 8) | r;
                    dstix++;
                }
            }
        }
    }
}
