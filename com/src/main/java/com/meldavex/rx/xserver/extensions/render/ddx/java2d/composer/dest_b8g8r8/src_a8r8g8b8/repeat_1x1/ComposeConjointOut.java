/*
 * Writes the Conjoint Out result of one repeated source pixel into every destination pixel inside
 * the clip, for a three-channel destination with no alpha. Source pixel 0 is read once, then the
 * clip region is walked box by box and row by row. Destination alpha is taken as 1, so the formula
 * needs only the source and the destination is never read.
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

public class ComposeConjointOut implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // Only element 0 of the source is read: the source is one pixel repeated for every
        // destination pixel, in a8r8g8b8 order with alpha in the top byte.
        int sv = srcRawStorage[0];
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
                // Box ends are exclusive, and stride counts int elements per row, so dstix starts
                // at the box's first pixel in row y.
                dstix = y * dstStride + dx1;
                for (x = dx1; x < dx2; x++) {
                    /* fa = 1 - MIN (da / sa, 1), with da = 1
                     */
                    int f = sv >>> 24 == 0 ? 0x7fffffff : (255 * 255) / (sv >>> 24);
                    // The factor comes out 0 for every alpha. Alpha 0 takes the max-value branch;
                    // alpha 128 gives 65025 / 128 = 508, which is above 255, so 0; alpha 255 gives
                    // 255, and 255 - 255 = 0. Each pixel is therefore written black.
                    f = f > 255 ? 0 : 255 - f;

                    // sv * fa
                    r = (((sv >>> 16) & 0xff) * f + 0x7f) / 255;
                    g = (((sv >>> 8) & 0xff) * f + 0x7f) / 255;
                    b = (((sv) & 0xff) * f + 0x7f) / 255;

                    // The destination layout keeps red in the low byte and blue in bits 16 to 23;
                    // the top byte is written as zero.
                    dstRawStorage[dstix] = (b << 16) | (g << 8) | r;
                    dstix++;
                }
            }
        }
    }
}
