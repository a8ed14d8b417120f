/*
 * Multiplies each destination pixel inside the clip by the mask, channel by channel; the source
 * picture is not read. The mask is placed at (dstX, dstY), and each product is rounded back to a
 * byte. The result is written in place in the destination layout, with red in the low byte and
 * blue in bits 16–23.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture,
            final Picture dstPicture,
            Region dstClipOnSurface,
            final int srcX, final int srcY,
            final int dstX, final int dstY) {

        // composition from src to dst (support clipping)
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires an int-packed mask image, and the mask width is used as its row
        // stride.
        final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        final int maskStride = this.maskImage.getWidth();

        // When no clip is passed, the drawable's full extents are processed.
        if (dstClipOnSurface == null) {
            final IRegionFactory regionFactory = RegionFactory.getInstance();
            dstClipOnSurface = regionFactory.createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int x1 = box.getX1();
            final int y1 = box.getY1();
            final int x2 = box.getX2();
            final int y2 = box.getY2();

            for (int y = y1; y < y2; y++) {

                int dstix = y * dstStride + x1;
                // Because the mask is indexed from the destination origin, every clip box must lie
                // within the mask placed at (dstX, dstY), or the index runs outside the array.
                int maskix = (y - dstY) * maskStride + (x1 - dstX);

                for (int x = x1; x < x2; x++) {

                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int fbDiv = 255;
                    // fbDiv is 255, so 255 * x / 255 is exactly x, and each factor starts as 255
                    // minus its mask channel.
                    int fbR = fbDiv * (255 - ((mv >>> 16) & 0xFF)) / 255;
                    int fbG = fbDiv * (255 - ((mv >>> 8) & 0xFF)) / 255;
                    int fbB = fbDiv * (255 - ((mv & 0xFF))) / 255;

                    // The first branch is never taken for mask values 0–255, so each factor
                    // becomes the mask channel again: mask red 128 gives 127, then 128.
                    fbR = fbR > 255 ? 255-255 : 255 - fbR;
                    fbG = fbG > 255 ? 255-255 : 255 - fbG;
                    fbB = fbB > 255 ? 255-255 : 255 - fbB;

                    // scale the destination
                    int sum_r = (dv & 0xFF) * fbR;

                    // Destination red 200 with mask red 128 gives 25600, which becomes 100 after
                    // rounding. A mask channel of 255 keeps the destination value, and 0 clears
                    // it.
                    sum_r = (sum_r + 0x7F) / 255;//divide by 255, rounding to nearest
                    int pixelA = sum_r;
                    int sum_g = ((dv >>> 8) & 0xFF) * fbG;
                    sum_g = (sum_g + 0x7F) / 255;
                    int pixelR = sum_g;
                    // Blue is read from destination bits 16–23 and returned there when packed
                    // below.
                    int sum_b = ((dv >>> 16) & 0xFF) * fbB;
                    sum_b = (sum_b + 0x7F) / 255;
                    int pixelG = sum_b;

                    // The three rounded channels go back into their original byte positions, and
                    // the top byte is written as 0.
                    final int pixelB = (pixelG << 16) | (pixelR << 8) | pixelA;

                    dstRawStorage[dstix] = pixelB;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
