/*
 * Scales each destination pixel in place, channel by channel, by one minus the mask channel over
 * the destination's alpha, clamped at zero. No source pixel is read. compose walks each box of the
 * clip region, or the whole drawable extents when the clip is null, row by row. The mask is
 * addressed relative to dstX, dstY, with its width used as the row stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOutReverse implements IComposer {

    /**
     * compose casts this image's data buffer to DataBufferInt, so it must be an int-packed image.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(Box box : dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y = dy1 ; y < dy2 ; y++) {

                // Both indices start at the box's left edge in this row and each advances by one
                // per pixel.
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // A zero destination alpha makes every factor the maximum, so each fb becomes
                    // 0 below and the pixel is cleared to 0 in all channels.
                    int fbDiv = (dv >>> 24);

                    // Per-component mask divided by destination alpha, scaled to [0-255];
                    // a zero destination alpha yields the maximum factor
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 16 & 0xFF) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 8 & 0xFF) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv & 0xFF) / fbDiv;

                    // For values greater than 1.0
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Example: destination alpha 200 and mask alpha 100 give fbA = 255*100/200 =
                    // 127, then 255-127 = 128. The new alpha is (200*128+127)/255 = 100.
                    int da = ((dv >>> 24) * fbA + 127) / 255;
                    int dr = ((dv >>> 16 & 0xFF) * fbR + 127) / 255;
                    int dg = ((dv >>> 8 & 0xFF) * fbG + 127) / 255;
                    int db = ((dv & 0xFF) * fbB + 127) / 255;

                    // The scaled channels are repacked as ARGB over the old pixel.
                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
