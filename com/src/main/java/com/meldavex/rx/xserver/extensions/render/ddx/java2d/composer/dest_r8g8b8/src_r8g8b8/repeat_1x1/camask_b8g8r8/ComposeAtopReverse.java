/*
 * Scales each channel of an r8g8b8 int surface by the matching byte of a per-channel mask, so the
 * result depends only on the destination and the mask. compose reads the mask's int array and uses
 * the drawable's full extents when no clip region is passed. It then rewrites every pixel of each
 * clip box in place, with the mask's origin at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtopReverse implements IComposer {

    /**
     * Mask backed by a DataBufferInt, with its width used as the row stride; its low byte pairs
     * with red and its third byte with blue.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
            final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are destination coordinates minus (dstX, dstY), so clip boxes
                // must fall inside the mask placed there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {

                    final int dv = dstRawStorage[dstix];

                    final int mv = maskRawStorage[maskix];

                    int fbR = (mv & 255);
                    int fbG = (mv >>> 8 & 255);
                    int fbB = (mv >>> 16 & 255);

                    // Each channel is d times m over 255, rounded by the +127. Since d and m are
                    // at most 255 the result stays within 255 and needs no clamp; e.g. d=200,
                    // m=128 gives (25600 + 127) / 255 = 100.
                    int dr = ((dv >>> 16 & 255) * fbR + 127) / 255;

                    int dg = ((dv >>> 8 & 255) * fbG + 127) / 255;

                    int db = ((dv & 255) * fbB + 127) / 255;

                    // The top byte is written as zero, dropping any alpha bits.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
