/*
 * Walks the clip, or the whole destination when none is given, box by box, and cuts each box to
 * the area the source covers. It then steps the source, destination and mask indices together
 * along each row. For each channel, a source factor comes from the mask byte alone and weights the
 * masked source channel, the destination channel is added at full weight, and the clamped sum is
 * written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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

/**
 * Adds the source weighted by the mask to the destination at full destination weight, channel by
 * channel. The
 * destination stores blue in bits 16-23 and red in the low byte, the reverse of the source.
 */
public class ComposeSaturate implements IComposer
{
    /**
     * Each compose call reads this mask, placing its top-left pixel at the destination point
     * (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {        
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // These casts need int-backed surfaces with one packed pixel per element; a stride is the
        // element count between rows.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // BufferedImage.getData returns a copy, so this mask array is a fresh snapshot on each
        // call, indexed with the image width as the row length.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving both origins by the same amount keeps the offsets fixed. For example, srcY -5
        // with dstY 20 becomes 0 and 25, so toDestY stays 25 and rows above 25 are skipped.
        if(srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        int x1, y1, x2, y2, x,y, srcix, dstix, maskix;
        int sv, dv, mv, dr, dg, db;
        int faDivR, faDivG, faDivB, faR, faG, faB;

        for(Box commonBox : dstClipOnSurface)
        {
            x1 = commonBox.getX1();
            y1 = commonBox.getY1();
            x2 = commonBox.getX2();
            y2 = commonBox.getY2();

            // Each box is cut to the source span in destination coordinates; without overlap, the
            // loops below run zero times.
            if(x1 < srcX + toDestX)
            {
                x1 = srcX + toDestX;
            }

            if(y1 < srcY + toDestY)
            {
                y1 = srcY + toDestY;
            }

            if(x2 > srcX2 + toDestX)
            {
                x2 = srcX2 + toDestX;
            }

            if(y2 > srcY2 + toDestY)
            {
                y2 = srcY2 + toDestY;
            }

            for(y = y1; y < y2; y++)
            {
                srcix = (y - toDestY) * srcStride + (x1 - toDestX);
                dstix = y * dstStride + x1;
                // Mask pixel (0, 0) lines up with destination (dstX, dstY), taken after any origin
                // shift above.
                maskix = ((y - dstY) * maskStride) + ((x1 - dstX));
                
                for(x = x1; x < x2; x++)
                {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // Each of the mask's red, green and blue bytes feeds only its own channel's
                    // factor.
                    faDivR = (mv >>> 16)&0xff;
                    faDivG = (mv >>> 8)&0xff;
                    faDivB = (mv)&0xff;

                    // Saturate
                    // Source = min(1, (1-Da)/Sa) with Da = 1, Dest = 1

                    faR = (faDivR == 0) ? Integer.MAX_VALUE : (0) / faDivR;
                    faG = (faDivG == 0) ? Integer.MAX_VALUE : (0) / faDivG;
                    faB = (faDivB == 0) ? Integer.MAX_VALUE : (0) / faDivB;

                    // For a nonzero mask byte, the integer division 0 / m gives 0, while a zero
                    // byte takes the MAX_VALUE guard, which this clamp lowers to 255.
                    if(faR > 255)
                    {
                        faR = 255;
                    }

                    if(faG > 255)
                    {
                        faG = 255;
                    }

                    if(faB > 255)
                    {
                        faB = 255;
                    }

                    // The destination keeps full weight, since (d*255 + 127) / 255 returns d. With
                    // mask 0 the source is weighted by zero, so the destination is kept.
                    dr = ((((((((sv >>>16)&0xff)) * ((mv >>> 16) & 0xff) + 127) / 255)*faR) + (((dv)&0xff)*255) + 127) / 255);
                    // Example: mask red 0 gives faR 255, but the masked source term (s * 0 + 127)
                    // / 255 is 0, so destination red 90 stays (0 + 22950 + 127) / 255 = 90.
                    if(dr > 255)
                    {
                        dr = 255;
                    }
                    dg = ((((((((sv >>> 8)&0xff) * ((mv >>> 8) & 0xff) + 127) / 255)*faG) + (((dv>>>8)&0xff)*255) + 127) / 255));
                    if(dg > 255)
                    {
                        dg = 255;
                    }
                    db = ((((((((sv)&0xff) * (mv & 0xff) + 127) / 255)*faB) + (((dv >>> 16)&0xff)*255) + 127) / 255));
                    if(db > 255)
                    {
                        db = 255;
                    }

                    // Red goes back to the low byte and blue to bits 16-23, and the top byte is
                    // zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);

                    // The three indices step one int per pixel, keeping source, mask and
                    // destination on the same column.
                    srcix++;
                    maskix++;
                    dstix++;
                }
            }
        }
    }
}
