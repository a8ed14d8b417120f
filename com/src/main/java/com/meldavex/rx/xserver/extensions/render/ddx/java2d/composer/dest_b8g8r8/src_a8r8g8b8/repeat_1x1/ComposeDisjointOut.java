/*
 * Fills every clipped destination pixel with the source's first-pixel colour, scaled by a factor
 * that depends only on the source alpha; what the destination held is ignored. compose takes the
 * source value once and uses the drawable extents when the clip is null. It iterates the clip
 * boxes over half-open row and column ranges and writes each result into the destination int
 * array. The source is read as alpha, red, green, blue from high byte to low byte. The result is
 * packed with red in the low byte and blue in bits 16 to 23.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOut implements IComposer {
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

                    int _t = sv >>> 24;
                    // With source alpha 0 the division is skipped and A is clamped below to 0xff,
                    // which copies the source channels unchanged. For any other alpha, 0 / _t is
                    // 0, so every channel and the whole pixel become 0.
                    int A = _t == 0 ? 0x7fffffff : 0 / _t; // convert to [0..0xff] scale.
                    if (A > 0xff) A = 0xff;
                    int R = (((sv >>> 16 & 0xff) * A) + 0x7f) / 0xff;
                    int G = (((sv >>> 8 & 0xff) * A) + 0x7f) / 0xff;
                    int B = (((sv & 0xff) * A) + 0x7f) / 0xff;

                    d = R | G << 8 | B << 16;
                    dstStorage[dstix] = d;
                }

            }
        }
    }
}
