/*
 * Scales each destination channel by the matching mask channel, in place, over every box of the
 * clip, or over the whole drawable when the clip is null. The source picture, srcX and srcY are
 * never read, so the result depends only on the destination and the mask. Each row starts a
 * destination index and a mask index at the box's left edge and advances them together.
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

public class ComposeInReverse implements IComposer {
    /**
     * The mask is read relative to dstX and dstY, with its width as the row stride, so it must
     * cover every clipped destination pixel.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse (final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // getData copies the whole raster on each call, and the cast needs an int-backed image.
        final int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // For example, dstX=10, dstY=5, y=7 and dx1=12 give mask index 2*maskStride+2.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // The mask's low byte scales red and bits 16-23 scale blue, the opposite of
                    // the destination layout.
                    final int fbR = mv & 0xff;
                    final int fbG = (mv >>> 8) & 0xff;
                    final int fbB = (mv >>> 16) & 0xff;

                    // Adding 127 rounds d*m/255 to the nearest value: d=200 with m=128 gives
                    // 25727/255 = 100. A mask of 255 keeps d and a mask of 0 gives 0. The maximum
                    // is 255, so no clamp is needed.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = ((dv & 0xff) * fbB + 127) / 255;

                    // Writing zero into bits 24-31 clears whatever the destination held there.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
