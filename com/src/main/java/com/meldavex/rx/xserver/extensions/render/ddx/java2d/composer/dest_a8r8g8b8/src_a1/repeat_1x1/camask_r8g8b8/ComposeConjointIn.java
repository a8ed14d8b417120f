/*
 * Sets each destination pixel in the clip to an alpha-only word, rewriting packed 32-bit ARGB
 * storage in place. Alpha is the destination's own alpha when the one-bit source is set and 0 when
 * it is clear, and every color channel becomes 0. compose reads the source bit once, then walks
 * every clip box row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

public class ComposeConjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointIn(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only word 0 of the source is read; its top bit gives sv, 0 or 1.
        final int sv = srcRawStorage[0] >>> 31;

        // getData copies the raster on each call; the cast needs an int-backed mask.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip composes the whole drawable extent.
        final Region finalClip = (dstClipOnSurface == null) ? RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()) : dstClipOnSurface;
        final Iterator<Box> ci = finalClip.iterator();

        while (ci.hasNext()) {
            final Box dstBox = ci.next();

            final int dx1 = dstBox.getX1();
            final int dy1 = dstBox.getY1();
            final int dx2 = dstBox.getX2();
            final int dy2 = dstBox.getY2();

            for (int y = dy1; y < dy2; y ++) {
                int dstix = (y * dstStride) + dx1;
                // The mask is still indexed for each pixel, so every clip pixel must map inside it
                // after the dstX, dstY shift.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x ++, dstix ++, maskix ++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int faDivA = 255;
                    // fa is the destination alpha, since 255 * dva / 255 is exact.
                    final int faA = (255 * (dv >>> 24)) / faDivA;
                    final int fa = (faA > 255) ? 255 : faA;

                    // With sv 1 and alpha 200, (51000 + 127) / 255 = 200; with sv 0 the result is
                    // 0.
                    int da = ((sv * 255 * fa) + 127) / 255;

                    // Only alpha is written; the color bytes are zeroed.
                    dstRawStorage[dstix] = da << 24;
                }
            }
        }
    }
}
