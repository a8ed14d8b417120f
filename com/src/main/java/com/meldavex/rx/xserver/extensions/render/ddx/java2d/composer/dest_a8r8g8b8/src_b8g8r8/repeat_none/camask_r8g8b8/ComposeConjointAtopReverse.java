/*
 * Blends a source picture into a 32-bit destination buffer under a per-channel mask, in place over
 * the destination clip region, or over the whole drawable extent if the clip is null. Each clip
 * box is clamped to the source's extent and then walked row by row, with the source, mask and
 * destination indices moving in step. For each channel, the mask-scaled source is weighted by 255
 * minus min(255, 255*a/m) and the destination by min(255, 255*m/a), where a is the destination
 * alpha and m the mask channel. Every written pixel comes out opaque.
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

public class ComposeConjointAtopReverse implements IComposer
{
    /**
     * Mask read with red in bits 16-23 and blue in the low byte; its top byte is never used.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage)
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

        // The cast needs a DataBufferInt, and taking the width as the stride assumes the mask rows
        // are packed.
        int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();

        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is moved onto the destination start. For example, srcY -1 with
        // dstY 3 gives srcY 0 and dstY 4, and the mask rows shift with it.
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

            // Rows and columns that would read past the source's extent are cut. A box with no
            // overlap gives an empty range.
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


                    faA = (0xFF*((dv&0xFF000000)>>>24))/0xFF;
                    // A zero mask channel gives Integer.MAX_VALUE here, which the inversion below
                    // maps to a source weight of 0.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : (0xFF*((dv&0xFF000000)>>>24))/faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : (0xFF*((dv&0xFF000000)>>>24))/faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : (0xFF*((dv&0xFF000000)>>>24))/faDivB;



                    // The ratio is inverted, and anything over 255 gives 0. For example,
                    // destination alpha 100 with mask red 200 gives 25500/200 = 127, so faR is
                    // 128.
                    faA = faA > 0xFF ? 0 : 0xFF - faA;
                    faR = faR > 0xFF ? 0 : 0xFF - faR;
                    faG = faG > 0xFF ? 0 : 0xFF - faG;
                    faB = faB > 0xFF ? 0 : 0xFF - faB;

                    // A zero destination alpha gives Integer.MAX_VALUE, which the clamps below
                    // turn into 255, the full destination weight.
                    fbA = fbdiv == 0 ? Integer.MAX_VALUE : (0xFF*0xFF)/fbdiv;
                    fbR = fbdiv == 0 ? Integer.MAX_VALUE : (0xFF*((mv&0x00FF0000)>>>16))/fbdiv;
                    fbG = fbdiv == 0 ? Integer.MAX_VALUE : (0xFF*((mv&0x0000FF00)>>>8))/fbdiv;
                    fbB = fbdiv == 0 ? Integer.MAX_VALUE : (0xFF*(mv&0x000000FF))/fbdiv;
                    // For example, mask red 200 with destination alpha 100 gives 510, which is
                    // clamped to 255.
                    if (fbA > 0xFF)
                    {
                        fbA = 0xFF;
                    }
                    if (fbR > 0xFF)
                    {
                        fbR = 0xFF;
                    }
                    if (fbG > 0xFF)
                    {
                        fbG = 0xFF;
                    }
                    if (fbB > 0xFF)
                    {
                        fbB = 0xFF;
                    }

                    // fbA is at least 255 for every alpha, so it clamps to 255, and da = (255*(255
                    // - a) + a*255 + 127)/255 = 255.
                    da = (0xFF*faA + ((dv&0xFF000000)>>>24)*fbA + 0x7F)/0xFF;
                    if (da > 0xFF)
                    {
                        da = 0xFF;
                    }

                    // The source stores red in the low byte and blue in bits 16-23, and each is
                    // first scaled by its mask channel. The +0x7F rounds to nearest, and the sum
                    // can reach 510 before the clamp.
                    dr = ((((sv&0x000000FF)*faDivR + 0x7F)/0xFF)*faR + ((dv&0x00FF0000)>>>16)*fbR + 0x7F)/0xFF;
                    // For example, destination alpha 100, mask red 200, source red 255 and
                    // destination red 50 give an inner term of 200, faR 128 and fbR 255, so dr =
                    // (200*128 + 50*255 + 127)/255 = 150.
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

                    // Red, read from the source's low byte, is written to bits 16-23 of the
                    // destination.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);

                    // The three indices step by one int per pixel. Each row start is recomputed
                    // from its own stride.
                    srcix += 1;
                    maskix += 1;
                    dstix += 1;

                }
            }
        }
    }
}
