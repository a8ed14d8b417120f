/*
 * Adds one source alpha byte under each destination pixel in the clip, updating the pixel in
 * place. compose reads the destination int array and stride, element 0 of the source bytes and the
 * mask's int data, and uses the drawable's extents when the clip is null. Each clip box is walked
 * row by row, with the destination and mask indexes in step. The new alpha is destination alpha
 * plus the source alpha weighted by faA, capped at 255. The color bytes are written back
 * unchanged, because (c*255+127)/255 equals c for every c from 0 to 255.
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

public class ComposeConjointOverReverse implements IComposer {
    
    /**
     * Mask image read per pixel through an int data buffer, with its width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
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


        // A null clip is replaced by a region covering the destination drawable's extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        int da, dr, dg, db;
        int mv;
        int faA, faDivA, faR, faDivR, faG, faDivG, faB, faDivB;
        int dv;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y*dstStride+dx1;
                // The mask is placed so that its origin matches (dstX, dstY) on the destination.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    faDivA      = (sv & 0xff);
                    // The mask's red, green and blue bytes are the divisors for the per-channel
                    // ratios below; a zero byte selects the sentinel.
                    faDivR      = (mv >>> 16 & 0xff);
                    faDivG      = (mv >>> 8 & 0xff);
                    faDivB      = (mv & 0xff);
                    // Dividing by the source alpha, after inversion faA is 255 minus
                    // min(255, dstAlpha*255/srcAlpha).
                    faA         = faDivA == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivA;
                    // Red, green and blue divide destination alpha by the matching mask byte,
                    // scaled to 0..255.
                    faR         = faDivR == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivR;
                    faG         = faDivG == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivG;
                    faB         = faDivB == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivB;

                    // A ratio over 255, or a zero divisor, inverts to 0; exactly 255 also gives 0.
                    faA         = faA > 255 ? 0 : 255 - faA;
                    faR         = faR > 255 ? 0 : 255 - faR;
                    faG         = faG > 255 ? 0 : 255 - faG;
                    faB         = faB > 255 ? 0 : 255 - faB;



                    // Source 100 and alpha 50 give faA 255 - 127 = 128, so alpha becomes
                    // (12800+12750+127)/255 = 100. With alpha 200 the ratio is 510, so faA is 0
                    // and alpha stays 200.
                    da          = (((sv & 0xff)*faA+
                                    255*(dv >>> 24)+
                                    127)/255);

                    // Keeps alpha within one byte, since 256 shifted left 24 would wrap to 0.
                    if (da > 255) da = 255;

                    // Multiplying by 255 and dividing with +127 rounding returns the same byte;
                    // for red 200 that is (51000+127)/255 = 200.
                    dr          = (((dv >>> 16 & 0xff))*255/*No FA*/+127)/255;

                    dg          = (((dv >>> 8 & 0xff))*255/*No FA*/+127)/255;

                    db          = (((dv & 0xff))*255/*No FA*/+127)/255;

                    // The pixel is repacked with the new alpha and the original color bytes.
                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
                }
            }
        }
    }
}
