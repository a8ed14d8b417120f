/*
 * Blends a source picture into a 32-bit destination buffer under a per-channel mask, in place over
 * the destination clip region, or over the whole drawable extent if the clip is null. Each clip
 * box is clamped to the source's extent and walked row by row, with the source, mask and
 * destination indices moving together. For each channel, the mask-scaled source is weighted by
 * min(255, 255*a/m) and the destination by 255 minus min(255, 255*m/a), where a is the destination
 * alpha and m the mask channel. Destination alpha is kept.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtop implements IComposer
{
    /**
     * Mask whose int pixels hold red in bits 16-23 and blue in the low byte, placed with its
     * origin at the destination offset.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY,
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The cast needs a DataBufferInt, and using the width as the stride assumes the mask rows
        // have no padding.
        int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();

        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset shifts the destination start instead. For example, srcX -4 with
        // dstX 0 gives srcX 0 and dstX 4.
        if (srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;



        int dx1, dy1, dx2, dy2, dstix, srcix, maskix;
        int sv, dv, mv, faDivA, faDivR, faDivG, faDivB, fbA, fbR, fbG, fbB, da, dr, dg, db;
        int faA, faR, faG, faB, fbdiv;
        for (Box box : dstClipOnSurface)
        {
            dx1 = box.getX1(); dy1 = box.getY1();
            dx2 = box.getX2(); dy2 = box.getY2();

            // The box is clamped to where the source lands in the destination. If a box has no
            // overlap, its loops never run.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;


            for (int y = dy1; y < dy2; y++)
            {
                srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                dstix = y*dstStride + dx1;
                maskix = (y-dstY)*maskStride +  (dx1-dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    faDivA = 0xFF;
                    // The mask channels divide into the destination alpha for the source weights,
                    // and fbdiv, the destination alpha, divides into the mask channels for the
                    // destination weights.
                    faDivR = (mv&0x00FF0000)>>>16 ;
                    faDivG = (mv&0x0000FF00)>>>8 ;
                    faDivB = (mv&0x000000FF);
                    fbdiv = ((dv&0xFF000000)>>>24);


                    // faA works out to the destination alpha itself.
                    faA = (0xFF*((dv&0xFF000000)>>>24))/0xFF;
                    // A zero mask channel takes Integer.MAX_VALUE instead of dividing by zero, and
                    // the clamp below turns it into 255, the full source weight.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : (0xFF*((dv&0xFF000000)>>>24))/faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : (0xFF*((dv&0xFF000000)>>>24))/faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : (0xFF*((dv&0xFF000000)>>>24))/faDivB;

                    if (faA > 0xFF)
                    {
                        faA = 0xFF;
                    }
                    // For example, destination alpha 200 with mask red 64 gives 51000/64 = 796,
                    // which is clamped to 255.
                    if (faR > 0xFF)
                    {
                        faR = 0xFF;
                    }
                    if (faG > 0xFF)
                    {
                        faG = 0xFF;
                    }
                    if (faB > 0xFF)
                    {
                        faB = 0xFF;
                    }

                    // A zero destination alpha gives Integer.MAX_VALUE here, and the step below
                    // maps that to a destination weight of 0.
                    fbA = fbdiv == 0 ? Integer.MAX_VALUE : (0xFF*0xFF)/fbdiv;
                    fbR = fbdiv == 0 ? Integer.MAX_VALUE : (0xFF*((mv&0x00FF0000)>>>16))/fbdiv;
                    fbG = fbdiv == 0 ? Integer.MAX_VALUE : (0xFF*((mv&0x0000FF00)>>>8))/fbdiv;
                    fbB = fbdiv == 0 ? Integer.MAX_VALUE : (0xFF*(mv&0x000000FF))/fbdiv;



                    // A ratio over 255 means the mask exceeds the destination alpha, so the weight
                    // is 0. For example, mask 64 with alpha 200 gives 81 and fbR 174.
                    fbA = fbA > 0xFF ? 0 : 0xFF - fbA;
                    fbR = fbR > 0xFF ? 0 : 0xFF - fbR;
                    fbG = fbG > 0xFF ? 0 : 0xFF - fbG;
                    fbB = fbB > 0xFF ? 0 : 0xFF - fbB;



                    // fbA starts as 255*255/a, which is 255 or more for every alpha, so it ends as
                    // 0 and da equals the destination alpha.
                    da = (0xFF*faA + ((dv&0xFF000000)>>>24)*fbA + 0x7F)/0xFF;
                    if (da > 0xFF)
                    {
                        da = 0xFF;
                    }

                    // The source stores red in the low byte and blue in bits 16-23, and each is
                    // first scaled by its mask channel. The +0x7F rounds to nearest, and the result
                    // is clamped to 255.
                    dr = ((((sv&0x000000FF)*faDivR + 0x7F)/0xFF)*faR + ((dv&0x00FF0000)>>>16)*fbR + 0x7F)/0xFF;
                    // For example, destination alpha 128, mask red 255, source red 200 and
                    // destination red 100 give faR 128 and fbR 0 (508 is over 255), so dr =
                    // (200*128 + 127)/255 = 100.
                    if (dr > 0xFF)
                    {
                        dr = 0xFF;
                    }

                    dg = (((((sv&0x0000FF00)>>>8)*faDivG + 0x7F)/0xFF)*faG + ((dv&0x0000FF00)>>>8)*fbG + 0x7F)/0xFF;
                    if (dg > 0xFF)
                    {
                        dg = 0xFF;
                    }


                    db = (((((sv&0x00FF0000)>>>16)*faDivB + 0x7F)/0xFF)*faB + (dv&0x000000FF)*fbB + 0x7F)/0xFF;
                    if (db > 0xFF)
                    {
                        db = 0xFF;
                    }

                    // Packs alpha high and blue low, so red from the source's low byte moves to
                    // bits 16-23.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);

                    // Each buffer holds one int per pixel, so the three indices advance together
                    // within a row.
                    srcix += 1;
                    maskix += 1;
                    dstix += 1;

                }
            }
        }
    }
}
