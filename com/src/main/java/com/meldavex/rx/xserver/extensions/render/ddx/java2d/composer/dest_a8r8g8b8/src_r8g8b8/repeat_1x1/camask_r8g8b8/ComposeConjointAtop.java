package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Conjoint atop of one repeated r8g8b8 source pixel onto an a8r8g8b8 surface through a per-channel
 * mask. The source has no alpha byte, so 0xff takes its place wherever source alpha would appear.
 */
public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    // perform the compose on a single surface, using the already converted mask image
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // 1) prepare the source

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // alias the 1D array storage values
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Only element 0 is read and its top byte is never used, so any source storage works as
        // long as it is an int array with at least one entry.
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // srcBuffer is always a pixmap of size 1x1
        // read the single value here, to avoid the method call per pixel
        int sv = srcRawStorage[0];

        // 2) prepare the mask

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Mask rows are indexed with the image width as their stride. getData() copies the whole
        // raster, which is why it runs once per call and not per pixel. The image must be
        // int-backed or the DataBufferInt cast fails.
        int maskStride = maskImage.getWidth();

        // 3) prepare the dst clipping bounds

        if(dstClipOnSurface == null) {
            // A null clip composes the whole drawable.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // 4) loop the clipped range (contiguous where possible)

        for(Box box: dstClipOnSurface) {
            int dx1 = box.getX1(); // top left, inclusive
            int dy1 = box.getY1();
            int dx2 = box.getX2(); // bottom right, exclusive
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride + dx1);
                // The mask origin sits at (dstX, dstY) on the surface, so every clip box must lie
                // inside the mask image or maskix leaves the array.
                int maskix = ((y-dstY)* maskStride + (dx1-dstX));

                for (int x = dx1; x < dx2; x++) {
                    // read the dst single pixel
                    int dv = dstRawStorage[dstix];

                    // read the single mask value
                    int mv = maskRawStorage[maskix];

                    // calculate the fa and fb fractions from the mask, with integers

                    int faDivA = 0xff; // mask a
                    int faDivR = (mv >>> 16) & 0xff; // mask r
                    int faDivG = (mv >>> 8) & 0xff; // mask g
                    int faDivB = (mv & 0xff); // mask b

                    int faA = (0xff * (dv>>> 24)) / faDivA;
                    // fa = min(255, 255*dstA/mask). A zero mask channel gives 255. Example: dstA
                    // 128 with mask 64 gives 510, clamped to 255; with mask 255 it gives 128. faA
                    // is exactly dstA because its divisor is 255.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xff * (dv >>> 24)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xff * (dv >>> 24)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xff * (dv >>> 24)) / faDivB;

                    if(faA > 255) {
                        faA = 255;
                    }
                    if(faR > 255) {
                        faR = 255;
                    }
                    if(faG > 255) {
                        faG = 255;
                    }
                    if(faB > 255) {
                        faB = 255;
                    }

                    int fbDiv = dv >>> 24; // dst a as 0-255

                    // note, unlike the fa case, a calculated a is used in place of 255

                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv >>> 16) & 0xff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv) & 0xff)) / fbDiv;

                    // fb = 255 - 255*mask/dstA, or 0 when that quotient passes 255 or dstA is 0.
                    // Example: dstA 255 with mask 64 gives 64, so fb is 191. fbA is always 0
                    // because 65025/dstA is never below 255, so the resulting alpha equals dstA.
                    fbA = fbA > 255 ? 0 : 0xff-fbA;
                    fbR = fbR > 255 ? 0 : 0xff-fbR;
                    fbG = fbG > 255 ? 0 : 0xff-fbG;
                    fbB = fbB > 255 ? 0 : 0xff-fbB;

                    // composite

                    int da = ((0xff * faA) + ((dv >>> 24) * fbA) + (0xff/2)) / 0xff;
                    if(da > 255) {
                        da = 255;
                    }

                    // Adding 127 before dividing by 255 rounds to nearest. Example: 200*128 +
                    // 50*191 + 127 = 35277, /255 = 138.
                    int dr = (((((sv>>>16)&0xff) * ((mv>>>16)&0xff) + (0xff/2)) / 0xff) * faR + ((dv>>>16)&0xff) * fbR + (0xff/2)) / 0xff;
                    if(dr > 255) {
                        dr = 255;
                    }

                    int dg = (((((sv>>>8)&0xff) * ((mv>>>8)&0xff) + (0xff/2)) / 0xff) * faG + ((dv>>>8)&0xff) * fbG + (0xff/2)) / 0xff;
                    if(dg > 255) {
                        dg = 255;
                    }

                    int db = (((((sv)&0xff) * ((mv)&0xff) + (0xff/2)) / 0xff) * faB + ((dv)&0xff) * fbB + (0xff/2)) / 0xff;
                    if(db > 255) {
                        db = 255;
                    }

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg<<8) | db;

                    dstix ++;
                    maskix ++;
                }
            }
        }
    }
}
