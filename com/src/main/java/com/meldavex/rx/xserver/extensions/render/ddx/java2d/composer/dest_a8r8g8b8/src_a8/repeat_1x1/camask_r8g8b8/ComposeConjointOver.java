/*
 * Combines one source alpha byte with each destination pixel in the clip, updating the pixel in
 * place. compose reads the destination int array and stride, element 0 of the source bytes and the
 * mask's int data, and uses the drawable's extents when no clip is given. Each clip box is walked
 * row by row, with the destination and mask indexes stepping together. Every factor is 255 minus a
 * ratio over the destination alpha, or 0 once the ratio passes 255. The new alpha adds the full
 * source alpha, while the color channels only shrink. The mask image is the only state kept
 * between calls.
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
 * Adds the single A8 source alpha over the destination. Each destination channel is scaled by 255
 * minus a clamped ratio of source alpha times mask over destination alpha.
 */
public class ComposeConjointOver implements IComposer {


    /**
     * Mask image whose red, green and blue bytes weight the destination color factors; compose
     * reads it through an int data buffer with its width as the stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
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
        int fbA, fbR, fbG, fbB;
        int dv, fbDiv;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y*dstStride+dx1;
                // The mask is aligned so that its origin falls at (dstX, dstY) on the destination.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // Destination alpha divides every ratio; at zero, all factors take the
                    // sentinel and end up 0.
                    fbDiv       = (dv >>> 24);
                    fbA         = fbDiv == 0 ? Integer.MAX_VALUE : (255*(sv & 0xff))/fbDiv;
                    // The mask's high byte is red; the product s*m/255 is the masked source, then
                    // scaled by 255/a.
                    fbR         = fbDiv == 0 ? Integer.MAX_VALUE : (255*( (sv & 0xff) * (mv >>> 16 & 0xff))/255)/fbDiv;
                    fbG         = fbDiv == 0 ? Integer.MAX_VALUE : (255*((sv & 0xff) * (mv >>> 8 & 0xff))/255)/fbDiv;
                    fbB         = fbDiv == 0 ? Integer.MAX_VALUE : (255*((sv & 0xff) * (mv >>> 0 & 0xff))/255)/fbDiv;

                    // fbA uses the source alpha alone, as the mask has no alpha.
                    fbA         = fbA > 255 ? 0 : 255 - fbA;
                    fbR         = fbR > 255 ? 0 : 255 - fbR;
                    fbG         = fbG > 255 ? 0 : 255 - fbG;
                    fbB         = fbB > 255 ? 0 : 255 - fbB;


                    // The source adds at full weight. Source 100 and alpha 200 give fbA 127,
                    // inverted to 128, so alpha becomes (25500+25600+127)/255 = 200.
                    da          = (255*(sv & 0xff)+
                                    ((dv >>> 24))*fbA+
                                    127)/255;

                    // The cap matters because 256 shifted left 24 wraps to 0 in an int, which
                    // would turn the pixel transparent.
                    if (da > 255) da = 255;

                    // Source 255 and mask 128 with alpha 255 give factor 127, so red 200 becomes
                    // 100.
                    dr          = (((dv >>> 16 & 0xff))*fbR+
                                    127)/255;

                    // Green and blue are scaled by their own factors with round-to-nearest, and no
                    // source term is added.
                    dg          = (((dv >>> 8 & 0xff))*fbG+
                                    127)/255;

                    db          = (((dv & 0xff))*fbB+
                                    127)/255;

                    // The channels are packed back into one int, with alpha in the top byte.
                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
                }
            }
        }

        
    }
}
