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
 * Conjoint atop-reverse of one repeated r8g8b8 source pixel through a per-channel mask. fa takes
 * the inverted, zero-floored fraction and fb the clamped one, the reverse of ComposeConjointAtop.
 */
public class ComposeConjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // srcBuffer is always a pixmap of size 1x1
        // read the single value here, to avoid the method call per pixel
        int sv = srcRawStorage[0];

        // 2) prepare the mask

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Mask rows are indexed with the image width as their stride. getData() copies the whole
        // raster, so it is done once per call. The image must be int-backed or the cast fails.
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
                // The mask origin sits at (dstX, dstY), so clip boxes must lie inside the mask
                // image.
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
                    // A zero mask channel yields MAX_VALUE, which the inversion below turns into
                    // fa 0, so that channel takes no source color.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xff * (dv >>> 24)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xff * (dv >>> 24)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xff * (dv >>> 24)) / faDivB;

                    // fa = 255 - 255*dstA/mask, or 0 once the quotient passes 255. Example: dstA
                    // 128 with mask 255 gives 128, so fa is 127. faA comes out as 255 - dstA.
                    faA = faA > 255 ? 0 : 0xff-faA;
                    faR = faR > 255 ? 0 : 0xff-faR;
                    faG = faG > 255 ? 0 : 0xff-faG;
                    faB = faB > 255 ? 0 : 0xff-faB;

                    int fbDiv = dv >>> 24; // dst a as 0-255

                    // note, unlike the fa case, a calculated a is used in place of 255

                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv >>> 16) & 0xff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv) & 0xff)) / fbDiv;

                    // fb = min(255, 255*mask/dstA), and dstA 0 gives 255. fbA is always 255, since
                    // 65025/dstA is at least 255.
                    if(fbA > 255) {
                        fbA = 255;
                    }
                    if(fbR > 255) {
                        fbR = 255;
                    }
                    if(fbG > 255) {
                        fbG = 255;
                    }
                    if(fbB > 255) {
                        fbB = 255;
                    }

                    // composite

                    int da = ((0xff * faA) + ((dv >>> 24) * fbA) + (0xff/2)) / 0xff;
                    // da is always 255 here. Example: dstA 100 gives faA 155 and fbA 255, so
                    // (39525 + 25500 + 127)/255 = 255.
                    if(da > 255) {
                        da = 255;
                    }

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
