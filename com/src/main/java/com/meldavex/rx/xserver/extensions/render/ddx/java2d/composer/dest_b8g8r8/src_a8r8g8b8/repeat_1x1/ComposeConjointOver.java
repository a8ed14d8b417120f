/*
 * Composites one repeated a8r8g8b8 source pixel Conjoint Over a b8g8r8 destination within the
 * clip, taking destination alpha as 1. For each clip box, row and pixel, the destination value is
 * read and scaled by 255 minus source alpha. The full source color is then added, each channel is
 * rounded, clamped to 255 and written back in place.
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

public class ComposeConjointOver implements IComposer {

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
        // This is the single source pixel, reused for every destination pixel, with alpha in the
        // top byte.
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
                // of the first pixel of row y in the box.
                dstix = y * dstStride + dx1;
                for (x = dx1; x < dx2; x++) {
                    dv = dstRawStorage[dstix];

                    int fbDiv = 255;
                    /* sv + dv * fb
                     * fb = 1 - MIN (sa / da, 1), with da = 1
                     */
                    sa = (sv >>> 24);
                    // fb equals sa here, so the next line gives 255 - sa. For example, an opaque
                    // source (alpha 255) gets fb 0, so the source replaces the destination.
                    fb = (255 * sa) / 255;  // * 1
                    fb = fb > 255 ? 0x00 : 255 - fb;

                    // The source enters at full weight (255 * s) and the destination is weighted
                    // by fb. Source red 255 over destination red 255 with alpha 0 gives (65025 +
                    // 65025 + 127) / 255 = 510, hence the clamp below.
                    r = (255 * ((sv >>> 16) & 0xff) + ((dv) & 0xff) * fb + 0x7f) / 255;
                    if (r > 255) {
                        r = 255;
                    }

                    g = (255 * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fb + 0x7f) / 255;
                    if (g > 255) {
                        g = 255;
                    }

                    // Blue comes from destination bits 16 to 23 but from the source's low byte,
                    // because the two layouts order their channels in opposite ways.
                    b = (255 * ((sv) & 0xff) + ((dv >>> 16) & 0xff) * fb + 0x7f) / 255;
                    if (b > 255) {
                        b = 255;
                    }

                    // Repacks as b8g8r8, with red in the low byte and the top byte zero.
                    dstRawStorage[dstix] = (b << 16) | (g << 8) | r;
                    dstix++;
                }
            }
        }
    }
}
