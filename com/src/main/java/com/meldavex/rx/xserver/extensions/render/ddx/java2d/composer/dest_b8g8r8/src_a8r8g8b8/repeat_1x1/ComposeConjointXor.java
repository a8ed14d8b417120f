/*
 * Composites one repeated source pixel Conjoint Xor onto a b8g8r8 destination within the clip. Two
 * weights are derived per pixel from source alpha: inva for the source and fb for the destination.
 * The weighted channels are summed with rounding, clamped to 255 and written back. With
 * destination alpha taken as 1, inva is 0 for every alpha, so each pixel becomes the destination
 * scaled by 255 minus source alpha.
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

public class ComposeConjointXor implements IComposer {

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
        int b, g, r;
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
                    /* sv * fa + dv * fb, with da = 1
                     * fa = 1 - MIN (da / sa, 1)
                     * fb = 1 - MIN (sa / da, 1)
                     */

                    int inva = (sv >>> 24) == 0 ? 0x7fffffff : (255 * 255) / (sv >>> 24);
                    inva = inva > 255 ? 0 : 255 - inva;

                    int fbDiv = 255;
                    int sa = (sv >>> 24);
                    // This is sa unchanged, so fb becomes 255 - sa. For example, alpha 100 gives
                    // fb 155.
                    int fb = (255 * sa) / 255;  // * 1
                    fb = fb > 255 ? 0 : 255 - fb;

                    // For example, destination red 200 with fb 155 and inva 0 gives (31000 + 127)
                    // / 255 = 122.
                    r = ((sv >>> 16 & 0xff) * inva + ((dv) & 0xff) * fb + 0x7f) / 255;

                    if (r > 255) {
                        r = 255;
                    }

                    g = ((sv >>> 8 & 0xff) * inva + ((dv >>> 8) & 0xff) * fb + 0x7f) / 255;
                    if (g > 255) {
                        g = 255;
                    }

                    // Blue is read from destination bits 16 to 23 but from the source's low byte,
                    // because the layouts differ.
                    b = ((sv & 0xff) * inva + ((dv >>> 16) & 0xff) * fb + 0x7f) / 255;
                    if (b > 255) {
                        b = 255;
                    }

                    // Repacks as b8g8r8, with the top byte zero.
                    dstRawStorage[dstix] = (b << 16) | (g << 8) | r;
                    dstix++;
                }
            }
        }
    }
}
