/*
 * Replaces each destination pixel with the repeated 1x1 source color, scaled by the mask per
 * channel. It is then scaled by one minus destination alpha over that mask channel, clamped at
 * zero. Of the destination, only alpha is read, so its previous colors are discarded. compose
 * visits each box of the clip region, or the whole drawable extents when the clip is null, row by
 * row. Destination and mask indices advance together, and the mask is addressed relative to dstX,
 * dstY.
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

public class ComposeConjointOut implements IComposer {

    /**
     * compose reads this image through a DataBufferInt cast and uses its width as the row stride,
     * so rows must lie width pixels apart.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // Only element 0 is read, so every pixel gets the same source color. Its low byte feeds
        // red and bits 16-23 feed blue.
        int sv = srcRawStorage[0]; //1x1 repeating source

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

                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Each mask channel is a divisor below. A zero channel makes its factor the
                    // maximum, which then becomes 0, so that output channel is 0.
                    int faDivA = (mv >>> 24);
                    int faDivR = (mv >>> 16 & 0xFF);
                    int faDivG = (mv >>> 8 & 0xFF);
                    int faDivB = (mv & 0xFF);

                    // Multiplying this result by 255 because mask & dest components are
                    // in [0-255] range
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivA;
                    // All four factors divide the destination alpha, not a destination color.
                    // Example: destination alpha 64 over mask red 128 gives faR = 255*64/128 =
                    // 127, which becomes 255-127 = 128 below.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivB;

                    // For values greater than 1.0
                    faA = faA > 255 ? 0 : 255 - faA;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    // Source alpha counts as full, so the source alpha is the mask alpha, scaled by
                    // faA.
                    int da = ((faDivA * faA + 127) / 255);
                    // Source red is scaled first by the mask, then by faR, rounding each time.
                    // Example: source red 200, mask red 128 and faR 128 give (200*128+127)/255 =
                    // 100, then (100*128+127)/255 = 50.
                    int dr = ((((sv & 0xFF) * faDivR + 127) / 255 * faR + 127) / 255);
                    int dg = ((((sv >>> 8 & 0xFF) * faDivG + 127) / 255 * faG + 127) / 255);
                    int db = ((((sv >>> 16 & 0xFF) * faDivB + 127) / 255 * faB + 127) / 255);

                    // An opaque destination makes every fa 0 whatever the mask, so the pixel is
                    // written as 0 in every channel.
                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
