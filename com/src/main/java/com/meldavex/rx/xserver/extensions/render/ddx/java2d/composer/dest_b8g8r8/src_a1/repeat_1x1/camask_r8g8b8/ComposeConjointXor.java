/*
 * Blends a one-pixel source with one alpha bit into a destination whose red sits in the low byte,
 * using a per-channel mask. The source bit sv is read once. The clip, or the drawable's extents
 * when it is null, is then walked box by box and row by row, with a destination index and a mask
 * index advancing together. For each channel it builds a source factor, which comes to 0 for every
 * mask byte, and a destination factor from sv and the mask, and writes back each destination
 * channel scaled by that destination factor.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_r8g8b8;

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
 * Each destination channel is scaled by 255 minus the source bit times its mask channel and
 * rounded. The stored pixel has a zero top byte.
 */
public class ComposeConjointXor implements IComposer
{
    private final BufferedImage maskImage;


    public ComposeConjointXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
        final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        // The mask must use an int data buffer or the cast throws, and its width is used as its
        // row stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y=dy1; y<dy2; y++)
            {
                // dstStride counts ints per row, so this is the box's first pixel on row y.
                int dstix = (y*dstStride)+dx1;
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1; x<dx2; x++)
                {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    int faDivR = ((mv >>> 16) & 0xff);
                    int faDivG = ((mv >>> 8) & 0xff);
                    int faDivB = (mv & 0xff);

                    // The MAX_VALUE guard avoids dividing by zero. Like any byte below 255, it
                    // ends up above 255 and the clamp below maps it to 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;

                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    int fbDiv = 255;
                    // Mask red in bits 16-23 is paired with destination red in bits 0-7 further
                    // down, so channels are matched by colour rather than by bit position.
                    int fbR = 255 * sv * ((mv >>> 16) & 0xff) / 255;
                    int fbG = 255 * sv * ((mv >>> 8) & 0xff) / 255;
                    int fbB = 255 * sv * (mv & 0xff) / 255;

                    // The inverted factor runs from 255 (mask 0) down to 0 (mask 255 under a set
                    // source bit).
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // Adding 127 rounds to nearest. Channel 200 with mask 64 under a set bit gives
                    // (200*191+127)/255 = 150.
                    int dr = (((dv) & 0xff) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = (((dv >>> 16) & 0xff) * fbB + 127) / 255;

                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
