/*
 * Updates each destination pixel in the clip in place, mixing one source alpha byte with the pixel
 * through two sets of inverted, clamped ratios. compose reads the destination int array and
 * stride, element 0 of the source bytes and the mask's int data, and uses the drawable's extents
 * when the clip is null. Each clip box is walked row by row, with the destination and mask indexes
 * in step. The source-side factors divide destination alpha by source alpha or by a mask byte. The
 * destination-side factors divide the masked source by destination alpha. The new alpha sums both
 * weighted terms, capped at 255. The mask image is the only state kept between calls.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Combines the single A8 source and the destination. The source is weighted by 255 minus a clamped
 * ratio of destination alpha over source alpha, and each destination channel by 255 minus a
 * clamped ratio of source alpha times mask over destination alpha.
 */
public class ComposeConjointXor implements IComposer {
    
    /**
     * Mask image supplied at construction and read through an int data buffer; its width is used
     * as the stride.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte [] srcRawStorage = (byte[])srcBuffer.getRawStorage();

        byte sv = srcRawStorage[0];

        int [] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        int da, dr, dg, db;
        int mv;
        int faA, faDivA, faR, faDivR, faG, faDivG, faB, faDivB;
        int fbA, fbR, fbG, fbB;
        int dv, fbDiv;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y*dstStride+dx1;
                // The mask's origin is aligned with (dstX, dstY), so both indexes advance one per
                // pixel across the row.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];
                    //Fa
                    faDivA      = (sv & 0xff);
                    // The mask's red, green and blue bytes divide the destination alpha for the
                    // per-channel source factors; a zero byte takes the sentinel and gives factor
                    // 0.
                    faDivR      = (mv >>> 16 & 0xff);
                    faDivG      = (mv >>> 8 & 0xff);
                    faDivB      = (mv & 0xff);
                    // faA divides the destination alpha by the source alpha.
                    faA         = faDivA == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivA;
                    faR         = faDivR == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivR;
                    faG         = faDivG == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivG;
                    faB         = faDivB == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivB;

                    // Inversion gives 255 minus the ratio, or 0 past 255. Source 100 under alpha
                    // 200 gives ratio 510, so faA is 0.
                    faA         = faA > 255 ? 0 : 255 - faA;
                    faR         = faR > 255 ? 0 : 255 - faR;
                    faG         = faG > 255 ? 0 : 255 - faG;
                    faB         = faB > 255 ? 0 : 255 - faB;


                    //Fb
                    fbDiv       = (dv >>> 24);
                    // fbA uses the source alpha alone, and zero alpha gives the sentinel.
                    fbA         = fbDiv == 0 ? Integer.MAX_VALUE : (255*(sv & 0xff))/fbDiv;
                    // Masked source over destination alpha: source 255, mask 128 and alpha 255
                    // give 255*128/255 = 128.
                    fbR         = fbDiv == 0 ? Integer.MAX_VALUE : (255*((sv & 0xff) * (mv >>> 16 & 0xff))/255)/fbDiv;
                    fbG         = fbDiv == 0 ? Integer.MAX_VALUE : (255*((sv & 0xff) * (mv >>> 8 & 0xff))/255)/fbDiv;
                    fbB         = fbDiv == 0 ? Integer.MAX_VALUE : (255*((sv & 0xff) * (mv >>> 0 & 0xff))/255)/fbDiv;

                    // Destination factors invert in the same way, so equal source and destination
                    // alpha give ratio 255 and factor 0.
                    fbA         = fbA > 255 ? 0 : 255 - fbA;
                    fbR         = fbR > 255 ? 0 : 255 - fbR;
                    fbG         = fbG > 255 ? 0 : 255 - fbG;
                    fbB         = fbB > 255 ? 0 : 255 - fbB;


                    // Source 200 over alpha 100 gives faA 128 and fbA 0, so alpha is
                    // (25600+127)/255 = 100. Equal alphas of 128 give both factors 0, so alpha
                    // becomes 127/255 = 0.
                    da          = (((sv & 0xff)*faA+
                                    ((dv >>> 24))*fbA+
                                    127)/255);

                    // Keeps alpha within one byte, since 256 shifted left 24 wraps to 0.
                    if (da > 255) da = 255;

                    // Source 255 and mask 128 with alpha 255 give fbR 127, so red 200 becomes
                    // (25400+127)/255 = 100. Zero alpha clears the channel.
                    dr          = (((dv >>> 16 & 0xff))*fbR+
                                    127)/255;

                    // Green and blue are scaled by their own destination factors; the color gets
                    // no source term.
                    dg          = (((dv >>> 8 & 0xff))*fbG+
                                    127)/255;

                    db          = (((dv & 0xff))*fbB+
                                    127)/255;

                    // Each byte is at most 255, so the four shifted bytes pack without overlap.
                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
                }
            }
        }

        
    }
}
