/*
 * Darkens each destination pixel inside the clip by one alpha factor taken from the source's first
 * pixel, and leaves the source colour unused. compose reads that single source value once. When no
 * clip is given, it falls back to the whole drawable extents. It then walks every box of the clip
 * row by row and rewrites entries of the destination int array. Pixels are read and written with
 * red in the low byte, and the top byte of each written pixel is zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointInReverse implements IComposer {
    @Override
    public void compose(final Picture sourcePicture, final Picture destinationPicture,
                        Region dstClipOnSurface, final int xSource,
                        final int ySource, final int xDest, final int yDest) {

        final IDDXDrawable dstDDXDrawable = destinationPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcDDXDrawable = sourcePicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer dstSurfaceBuffer = dstDDXDrawable.getBuffer();
        final int dstStorage[] = (int[]) dstSurfaceBuffer.getRawStorage();
        final int dstInc = dstSurfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcSurfaceBuffer = srcDDXDrawable.getBuffer();
        final int srcStorage[] = (int[]) srcSurfaceBuffer.getRawStorage();
        // Only element 0 of the source is read, so the whole area is treated as one solid source
        // value and the source coordinates play no part.
        int sv = srcStorage[0];
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    destinationPicture.getDrawable().getDrawableExtents());
        }
        for (Box rect : dstClipOnSurface) {
            short dstX1 = rect.getX1();
            short dstY1 = rect.getY1();
            short dstX2 = rect.getX2();
            short dstY2 = rect.getY2();

            int x, y;
            for (y = dstY1; y < dstY2; y++) {
                for (x = dstX1; x < dstX2; x++) {
                    int d;
                    int dstix = (y * dstInc + x);
                    int dv = dstStorage[dstix];

                    // A first becomes 255 minus the source alpha, and the next line turns it back.
                    // With source alpha 0x80 (128), A is 127 and then 128, so each channel is
                    // scaled by 128/255.
                    int A = 255 * (255 - (sv >>> 24)) / 0xff;
                    A = A > 0xff ? 0 : 255 - A;

                    // Adding 0x7f before dividing by 0xff rounds to the nearest value: 200 * 128 +
                    // 127 = 25727, which gives 100.
                    int R = (((dv & 0xff) * A) + 0x7f) / 0xff;
                    int G = (((dv >>> 8 & 0xff) * A) + 0x7f) / 0xff;
                    int B = (((dv >>> 16 & 0xff) * A) + 0x7f) / 0xff;

                    d = R | G << 8 | B << 16;
                    dstStorage[dstix] = d;
                }

            }
        }
    }
}
