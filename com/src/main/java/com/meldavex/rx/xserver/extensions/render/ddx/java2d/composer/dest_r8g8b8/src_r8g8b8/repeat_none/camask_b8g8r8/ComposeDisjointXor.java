/*
 * Combines a source picture and a destination surface through a per-channel mask image, writing
 * the result back into the destination's int pixel array. compose first gets the raw int storage
 * and strides of the destination, the source and the mask. It uses the destination clip, or the
 * whole drawable when none is given, and moves a negative source origin onto the destination. It
 * then walks each clip box cut to the source extent. For each pixel it derives source and
 * destination factors from the matching mask channel and blends red, green and blue, so each
 * channel becomes dst*(255-mask)/255, rounded.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointXor implements IComposer
{
    /**
     * Mask with one weight per colour channel: red in bits 0-7, green in 8-15 and blue in 16-23,
     * laid out row by row with the image width as stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
       final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
       final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

       final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
       final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
       final int dstStride = surfaceBuffer.getStorageStride();

       final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
       final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
       final int srcStride = srcBuffer.getStorageStride();

       // getData() on a BufferedImage copies the image into a new Raster, so this array is only
       // read here; its indexing assumes the mask covers the destination area starting at (dstX,
       // dstY).
       final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
       final int maskStride = maskImage.getWidth();


       // With no clip given, the whole drawable extent is composed.
       if (dstClipOnSurface == null)
       {
           dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
       }

       // A negative source origin is moved to 0 and the destination origin is pushed by the same
       // amount. For example, srcX -3 and dstX 10 become 0 and 13, so the first three source
       // columns are skipped.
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

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Offset from source to destination coordinates: source column x lands on destination
        // column x + toDestX.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Each clip box is narrowed to the source rectangle mapped into destination space; a box
        // outside it leaves dx1 >= dx2 or dy1 >= dy2, and the loops below then do nothing.
        for (final Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX+toDestX)                     // for srcX == 0, this is dstX
            {
                dx1 = srcX+toDestX;
            }

            if (dy1 < srcY+toDestY)                     // for srcY == 0, this is dstY
            {
                dy1 = srcY+toDestY;
            }

            if (dx2 > srcX2+toDestX)
            {
                dx2 = srcX2+toDestX;
            }

            if (dy2 > srcY2+toDestY)
            {
                dy2 = srcY2+toDestY;
            }


            for (int y=dy1; y<dy2; y++)
            {
                // Row starts for the three arrays: source by undoing the offset, destination
                // directly, and mask relative to the possibly shifted destination origin. All
                // three then advance by one per pixel.
                int srcix = ((y-toDestY)*srcStride) + dx1-toDestX;
                int dstix = (y*dstStride) + dx1;
                int maskix = ((y-dstY)*maskStride) + dx1-dstX;

                for (int x=dx1; x<dx2; x++,srcix++,dstix++,maskix++)
                {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Mask channels are stored in the reverse byte order of the r8g8b8 pixels: the
                    // red weight is in the low byte, blue in bits 16-23.
                    int faDivR = mv & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv >>> 16)  & 0xFF;

                    int dividend = 0;

                    // With the dividend fixed at 0, a factor is 0 wherever its mask channel is
                    // non-zero; a zero channel gives Integer.MAX_VALUE, which the clamps below
                    // bring to 255.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : dividend / faDivR);
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : dividend / faDivG);
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : dividend / faDivB);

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


                    // The destination factor is 255 minus the mask channel: mask 0 keeps the
                    // destination whole and mask 255 clears it.
                    int fbDiv = 0xFF;

                    // if there is overflow, a 255x255 multiply of 8 bit values will never be > 0xFF
                    int fbR = (255 * (255 - (mv & 0xFF)))/fbDiv;
                    int fbG = (255 * (255 - ((mv>>>8) & 0xFF)))/fbDiv;
                    int fbB = (255 * (255 - ((mv>>>16) & 0xFF)))/fbDiv;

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

                    // The source product sv*faDiv*fa is 0 in both cases, because either faDiv or
                    // fa is 0, so only the destination term counts. Adding 127 before dividing by
                    // 255 rounds to the nearest value: dst 200 with mask 128 gives fb 127 and
                    // (25400 + 127)/255 = 100.
                    int dr = ((((sv>>>16)  & 0xFF) * faDivR * faR / 255) + (((dv>>>16)  & 0xFF) * fbR) + 127 )/255;
                    if (dr > 0xFF)
                    {
                        dr = 0xFF;
                    }

                    int dg = ((((sv>>>8  & 0xFF) * faDivG * faG / 255) + (((dv>>>8)  & 0xFF) * fbG) + 127 )/255);
                    if (dg > 0xFF)
                    {
                        dg = 0xFF;
                    }

                    int db = (((sv & 0xFF) * faDivB * faB / 255) + ((dv & 0xFF) * fbB) + 127 )/255;

                    if (db > 0xFF)
                    {
                        db = 0xFF;
                    }


                    // Channels are packed back in r8g8b8 order, and bits 24-31 are written as 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
