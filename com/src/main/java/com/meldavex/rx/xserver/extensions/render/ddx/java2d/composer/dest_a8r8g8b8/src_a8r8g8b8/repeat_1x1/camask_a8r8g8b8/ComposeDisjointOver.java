/*
 * Blends one repeated source colour, weighted per channel by a mask, with the clipped destination
 * and writes each sum back in place. compose reads the source from element 0 of its storage once,
 * copies the mask once, and walks each clip box row by row with destination and mask indices
 * advancing in step. For each channel, the masked source product and the destination weighted by
 * its factor are summed before one rounded division by 255, and the result is capped at 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Adds the source pixel weighted by the mask to the destination scaled by Fb = min(255, (255*255 -
 * source alpha*mask channel)/dest alpha).
 */
public class ComposeDisjointOver implements IComposer
{
    /**
     * Per-channel mask that must be backed by a DataBufferInt; its width is the row stride and its
     * pixel (0,0) lines up with (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    public void compose(
            Picture srcPicture,
            Picture dstPicture,
            Region dstClipOnSurface,
            int srcX,
            int srcY,
            int dstX,
            int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only element 0 is read, so one colour is blended at every pixel.
        int sv = srcRawStorage[0]; // grab the source

        // getData copies the image data, so the copy is made once per call rather than per pixel.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            // A null clip means the whole drawable extent is blended.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // compute the 4 terms
            for(int y=dy1; y< dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                // Boxes use surface coordinates with exclusive x2 and y2; pixel (x, y) reads mask
                // pixel (x-dstX, y-dstY), which must lie inside the mask.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for(int x=dx1; x<dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Compute Fb
                    int fbDiv = (dv >>> 24);
                    // A transparent destination gives MAX_VALUE, which is capped to 255 below, so
                    // the destination term is kept in full. The numerator never goes negative.
                    // Example: source alpha 255, mask 200 and destination alpha 128 give
                    // (65025-51000)/128 = 109.
                    int fbA = (fbDiv==0) ? Integer.MAX_VALUE : (65025-(sv>>>24)*(mv >>>24))/fbDiv;
                    int fbR = (fbDiv==0) ? Integer.MAX_VALUE : (65025-(sv>>>24)*((mv >>>16)&0xff))/fbDiv;
                    int fbG = (fbDiv==0) ? Integer.MAX_VALUE : (65025-(sv>>>24)*((mv >>>8)&0xff))/fbDiv;
                    int fbB = (fbDiv==0) ? Integer.MAX_VALUE : (65025-(sv>>>24)*(mv & 0xff))/fbDiv;

                    if (fbA > 255)
                    {
                        fbA = 255;
                    }
                    if (fbR > 255)
                    {
                        fbR = 255;
                    }
                    if (fbG > 255)
                    {
                        fbG = 255;
                    }
                    if (fbB > 255)
                    {
                        fbB = 255;
                    }

                    // now compute DST
                    int da = ((mv>>>24)*(sv>>>24) + (dv >>> 24)*fbA + 127) / 255;
                    // Continuing the example, alpha is (200*255 + 128*109 + 127)/255 = 255. The
                    // sum can pass 255*255: source alpha 200, mask red 200, source red 255,
                    // destination alpha 200 and red 255 give a factor of 125 and
                    // (51000+31875+127)/255 = 325, so each channel is capped to keep it in its
                    // byte.
                    if (da > 255)
                    {
                        da = 255;
                    }
                    // The >>> shift binds tighter than &, so mv>>>16&0xff is the second byte down,
                    // the same as the parenthesised form.
                    int dr = ((mv>>>16&0xff)*(sv>>>16&0xff) + ((dv>>>16)&0xff)*fbR + 127) / 255;
                    if (dr > 255)
                    {
                        dr = 255;
                    }
                    int dg = ((mv>>>8&0xff)*(sv>>>8&0xff) + ((dv>>>8)&0xff)*fbG + 127) / 255;
                    if (dg > 255)
                    {
                        dg = 255;
                    }
                    int db = ((mv&0xff)*(sv&0xff) + (dv&0xff)*fbB + 127) / 255;
                    if (db > 255)
                    {
                        db = 255;
                    }
                    // All four channels are capped at 255 just above, so the shifted bytes never
                    // overlap.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
