/*
 * Scales each destination pixel in place by a per-channel factor max(0, 255 - 255 * mask /
 * destination alpha), reading the mask from a b8g8r8 image whose low byte is red. compose fetches
 * the destination and mask storage once, then walks every clip box row by row. Destination and
 * mask indices advance in step along each row, and each result overwrites its destination pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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
     * Per-channel mask, cast to DataBufferInt storage with its width used as row stride. It must
     * be int-packed without row padding and must cover every clip box offset by dstX and dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            Picture srcPicture,
            Picture dstPicture,
            Region dstClipOnSurface,
            int srcX,
            int srcY,
            int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData returns a copy of the raster, taken once per call.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip composes over the whole drawable extent of the destination.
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
                // Surface pixel (x, y) maps to mask pixel (x - dstX, y - dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Zero destination alpha gives the Integer.MAX_VALUE sentinel, which the next
                    // block turns into factor 0, so that pixel is written as 0.
                    int fbDiv = dv >>> 24;
                    // 255*255/alpha is exactly 255 when alpha is 255 and above 255 for any smaller
                    // non-zero alpha. As a result, fbA always ends as 0 and the written alpha is
                    // 0.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * 255 / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv & 0xff) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * ((mv >>> 8) & 0xff) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * ((mv >>> 16) & 0xff) / fbDiv;

                    // Example: destination alpha 128 and mask red 64 give fbR = 127, then 255 -
                    // 127 = 128, so destination red 200 becomes (25600 + 127) / 255 = 100.
                    fbA = fbA > 0xff ? 0x0 : 0xff - fbA;
                    fbR = fbR > 0xff ? 0x0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0x0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0x0 : 0xff - fbB;

                    // Adding 127 before dividing by 255 rounds each product to the nearest
                    // integer.
                    int da = (((dv >>> 24) * fbA) + 255 / 2) / 255;
                    int dr = ((((dv >>> 16) & 0xff) * fbR) + 255 / 2) / 255;
                    int dg = ((((dv >>> 8) & 0xff) * fbG) + 255 / 2) / 255;
                    int db = (((dv & 0xff) * fbB) + 255 / 2) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
