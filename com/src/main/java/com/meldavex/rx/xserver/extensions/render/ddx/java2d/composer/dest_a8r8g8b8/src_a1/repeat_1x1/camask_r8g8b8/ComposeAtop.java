/*
 * Darkens each destination color channel by a per-channel mask wherever a one-pixel, one-bit
 * source is set, rewriting packed 32-bit ARGB storage in place. compose reads the source bit once,
 * then walks every clip box row by row. It pairs each destination pixel with the mask pixel at the
 * same offset from dstX, dstY and rewrites it. Alpha is kept, and each color is multiplied by 255
 * minus the source bit times its mask channel, then divided by 255 with rounding.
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

public class ComposeAtop implements IComposer {
    /**
     * Read as packed ints, one per destination pixel, with red, green and blue in bits 16-23, 8-15
     * and 0-7; its alpha byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(final BufferedImage maskImage) {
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
        // Only word 0 of the source is read, so the source acts as one repeated pixel; its top bit
        // makes sv 0 or 1.
        final int sv = srcRawStorage[0] >>> 31;

        // The cast needs an int-backed mask; getData returns a copy of the raster, taken once per
        // call.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Using the width as the stride assumes mask rows carry no padding.
        final int maskStride = maskImage.getWidth();

        // Without a clip, the whole drawable extent is composed.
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
                // Box coordinates index the destination directly, while the mask is shifted by
                // dstX, dstY. With dstX 10, dstY 5, maskStride 20 and a box starting at (12, 7),
                // maskix is 2*20 + 2 = 42.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x ++, dstix ++, maskix ++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    final int dva = dv >>> 24;

                    final int fa = dva;
                    final int fa0 = 255 - 255 * sv;
                    // Each color factor is 255 minus sv times its mask channel. With sv 1 a mask red of 55 gives
                    // fr 200.
                    final int fr = 255 - sv * ((mv >>> 16) & 0xFF);
                    final int fg = 255 - sv * ((mv >>> 8) & 0xFF);
                    final int fb = 255 - sv * (mv & 0xFF);

                    // fa0 is 255 - 255 * sv, so alpha stays the destination alpha. With sv 1 and dva
                    // 200 this is (51000 + 127) / 255 = 200.
                    int da = ((sv * 255 * fa) + ((dv >>> 24) * fa0) + 127) / 255;
                    if (da > 255) da = 255;
                    // With sv 0 every factor is 255, and (c*255 + 127)/255 gives back c, so the
                    // pixel is unchanged.
                    final int dr = (((dv >>> 16) & 0xFF) * fr + 127) / 255;
                    final int dg = (((dv >>> 8) & 0xFF) * fg + 127) / 255;
                    final int db = ((dv & 0xFF) * fb + 127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
