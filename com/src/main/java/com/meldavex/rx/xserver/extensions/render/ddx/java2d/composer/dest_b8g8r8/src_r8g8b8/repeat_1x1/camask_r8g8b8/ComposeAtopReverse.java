/*
 * Scales each destination channel by the matching mask channel, rounded, and leaves the source
 * picture unread. compose walks every box of the destination clip row by row. It pairs each
 * surface pixel with the mask pixel offset by (dstX, dstY) and rewrites that pixel in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // mask image may differ in type
        // using BufferedImages, it's ARGB
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask's row length is its image width, and the cast above requires a mask whose data
        // buffer holds ints.
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask index is relative to (dstX, dstY), so boxes must not reach left of dstX
                // or above dstY, nor past the mask's bounds.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    // fetch premultiplied (well, already)
                    int fbR = (mv >>> 16) & 0xff;
                    int fbG = (mv >>>  8) & 0xff;
                    int fbB = (mv >>>  0) & 0xff;

                    // With dest 200 and mask 128 this gives (25600 + 127)/255 = 100. Mask 255
                    // keeps the channel and mask 0 clears it. The largest sum, 255*255 + 127,
                    // still divides to 255, so no clamp is needed.
                    int dr = ((dv & 0xff) * fbR + 0x7f)/255;
                    int dg = (((dv >>>8) & 0xff) * fbG + 0x7f)/255;
                    // The destination's bits 16-23 pair with the mask's low byte, because the two
                    // store their channels in reverse order.
                    int db = (((dv >>>16) & 0xff) * fbB + 0x7f)/255;

                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
