/*
 * Rewrites each destination pixel in place on packed 32-bit ARGB storage, using a one-pixel,
 * one-bit source and a per-channel mask. compose reads the source bit once, walks every clip box
 * row by row and pairs each destination pixel with the mask pixel offset by dstX, dstY. With the
 * bit set, alpha becomes 255 and each color is multiplied by its mask channel over 255. With the
 * bit clear, the whole word becomes 0.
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

public class ComposeAtopReverse implements IComposer {
    /**
     * An int-backed image whose red, green and blue bytes give the per-channel factors; its alpha
     * byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(final BufferedImage maskImage) {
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
        // The source is a single repeated pixel: only word 0 is read, and its top bit makes sv 0
        // or 1.
        final int sv = srcRawStorage[0] >>> 31;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip means the full drawable extent.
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
                // The mask origin sits at dstX, dstY on the destination, so pixel (x, y) reads
                // mask pixel (x - dstX, y - dstY); every clip pixel must map inside the mask
                // array.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x ++, dstix ++, maskix ++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    final int dva = dv >>> 24;

                    // Alpha becomes sv * (255 - dva) + sv * dva. That is 255 when the source bit is set
                    // and 0 when it is clear.
                    final int fa = 255 - dva;
                    final int fa0 = 255 * sv;
                    // With sv 0 all three factors are 0, so every color channel comes out 0.
                    final int fr = sv * ((mv >>> 16) & 0xFF);
                    final int fg = sv * ((mv >>> 8) & 0xFF);
                    final int fb = sv * (mv & 0xFF);

                    int da = ((sv * 255 * fa) + ((dv >>> 24) * fa0) + 127) / 255;
                    if (da > 255) da = 255;
                    // Each color channel is scaled by sv times its own mask channel, with rounding. A value
                    // of 100 with a mask of 128 gives 12927 / 255 = 50.
                    final int dr = (((dv >>> 16) & 0xFF) * fr + 127) / 255;
                    final int dg = (((dv >>> 8) & 0xFF) * fg + 127) / 255;
                    final int db = ((dv & 0xFF) * fb + 127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
