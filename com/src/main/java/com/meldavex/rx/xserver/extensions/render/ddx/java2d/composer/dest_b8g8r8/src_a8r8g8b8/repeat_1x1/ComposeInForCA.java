/*
 * Multiplies each clipped destination pixel, channel by channel, with the colour of the source's
 * first pixel, ignoring the source alpha. compose reads the source value once and uses the
 * destination drawable extents when the clip is null. For every pixel of each clip box it reads
 * the destination int, scales its channels and writes the result back. Source red, green and blue
 * come from bits 16, 8 and 0 and are paired with destination bits 0, 8 and 16 respectively.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInForCA implements IComposer {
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
                    int d, R, G, B;
                    int dstix = (y * dstInc + x);
                    int dv = dstStorage[dstix];

                    // Each product is divided by 255 with rounding. Source 255 keeps the
                    // destination channel, since (255 * d + 127) / 255 = d. Source 128 with
                    // destination 200 gives 25727 / 255 = 100.
                    R = ((((sv >>> 16) & 0xff) * (dv & 0xff)) + 0x7f) / 255;
                    G = ((((sv >>> 8) & 0xff) * ((dv >>> 8) & 0xff)) + 0x7f) / 255;
                    B = (((sv & 0xff) * ((dv >>> 16) & 0xff)) + 0x7f) / 255;

                    // The packed result has a zero top byte, so any destination alpha is not kept.
                    d = R | G << 8 | B << 16;
                    dstStorage[dstix] = d;
                }

            }
        }
    }
}
