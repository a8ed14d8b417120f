/*
 * Scales each destination pixel in place, channel by channel, by the mask divided by the
 * destination's own alpha, capped at one. No source pixel is read. compose walks each box of the
 * clip region, or the whole drawable extents when the clip is null, then each row and column of
 * the box. It keeps a destination index and a mask index in step. The mask is addressed relative
 * to the destination origin, so mask pixel (0,0) lines up with destination pixel (dstX, dstY).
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

public class ComposeConjointInReverse implements IComposer {

    /**
     * compose casts this image's data buffer to DataBufferInt and steps through it using the image
     * width as the row stride, so it must be an int-packed image whose rows lie width pixels
     * apart.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage){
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
                // per pixel, so they stay aligned across the row.
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Example: destination alpha 128 and mask red 64 give fbR = 255*64/128 = 127.
                    // A destination red of 200 then becomes (200*127+127)/255 = 100.
                    int fbDiv = (dv >>> 24);

                    // Per-component mask divided by destination alpha, scaled to [0-255];
                    // a zero destination alpha yields the maximum factor
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 16 & 0xFF) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 8 & 0xFF) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv & 0xFF) / fbDiv;

                    // Clamp to 1.0
                    if (fbA > 255) fbA = 255;
                    // When destination alpha is 0, every factor is clamped to 255. Alpha stays 0
                    // and each color channel comes back unchanged, since (c*255+127)/255 = c.
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Destination scaled by fb, rounded
                    int da = (((dv >>> 24) * fbA + 127) / 255);
                    int dr = (((dv >>> 16 & 0xFF) * fbR + 127) / 255);
                    int dg = (((dv >>> 8 & 0xFF) * fbG + 127) / 255);
                    int db = (((dv & 0xFF) * fbB + 127) / 255);
                    // The four channels are repacked as ARGB and overwrite the destination pixel
                    // in place.
                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
