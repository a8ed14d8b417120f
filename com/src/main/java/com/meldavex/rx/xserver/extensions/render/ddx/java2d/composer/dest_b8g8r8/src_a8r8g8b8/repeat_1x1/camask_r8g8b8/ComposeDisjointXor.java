/*
 * Blends one source pixel into a 24-bit destination through a per-channel mask, using disjoint-XOR
 * factors worked out channel by channel. compose takes the colour from the first word of the
 * source buffer and turns a null clip into the drawable's full extents. It then walks each clip
 * box row by row. For every pixel it derives a source factor Fa and a destination factor Fb from
 * the mask and the source alpha, combines them, and writes the packed result back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointXor implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination words hold red in the low byte, green next and blue in bits 16 to 23, the
        // reverse of the source and mask order; dstStride is the number of ints per row.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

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
                // The mask is indexed from the destination origin, so pixel (dstX, dstY) reads
                // mask word 0, and both indices then advance together along the row.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                for (int x=dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // the destination has no alpha channel, so the numerator of the source factor is 0
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv & 0xff);
                    // Fa is 0 wherever the mask channel is nonzero, since the numerator is 0; a
                    // zero channel takes the MAX_VALUE branch instead of dividing by zero, and the
                    // clamp below turns that into 255.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR);
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG);
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB);

                    if (faR > 255) { faR = 255; }
                    if (faG > 255) { faG = 255; }
                    if (faB > 255) { faB = 255; }

                    int fbDiv = 255;
                    // This is 255 minus the mask channel scaled by the source alpha, with fbDiv
                    // cancelling out: alpha 255 and mask 128 give (32640 + 127) / 255 = 128, so Fb
                    // = 255 * 127 / 255 = 127.
                    int fbR = (fbDiv * (255 - (((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255)) / 255);
                    int fbG = (fbDiv * (255 - (((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255)) / 255);
                    int fbB = (fbDiv * (255 - (((sv >>> 24) * ((mv) & 0xff) + 127) / 255)) / 255);

                    if (fbR > 255) { fbR = 255; }
                    if (fbG > 255) { fbG = 255; }
                    if (fbB > 255) { fbB = 255; }

                    // The source is weighted by its mask channel first, so where both factors are
                    // 255 (mask 0) the source adds nothing and the destination stays. The clamp
                    // keeps each channel within a byte.
                    int dr = ( (((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * faR) + (((dv) & 0xff) * fbR) + 127) / 255;
                    if (dr > 255) { dr = 255; }
                    int dg = ( (((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG) + (((dv >>> 8) & 0xff) * fbG) + 127) / 255;
                    if (dg > 255) { dg = 255; }
                    int db = ( (((((sv) & 0xff) * (mv & 0xff) + 127) / 255) * faB) + (((dv >>> 16) & 0xff) * fbB) + 127) / 255;
                    if (db > 255) { db = 255; }

                    // Blue goes back into bits 16 to 23 and red into the low byte, which keeps the
                    // destination layout, and the top byte is written as zero.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                }
            }
        }
    }
}
