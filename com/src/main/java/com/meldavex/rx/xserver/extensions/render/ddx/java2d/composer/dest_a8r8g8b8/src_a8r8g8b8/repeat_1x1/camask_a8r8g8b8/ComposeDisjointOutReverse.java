/*
 * Scales each clipped destination pixel in place by a per-channel factor, reading only the alpha
 * of one repeated source pixel and the mask. compose takes that alpha once, copies the mask once,
 * and visits each clip box row by row with destination and mask indices advancing together.
 * Because the factor is capped at 255, every channel can only shrink or stay the same.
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
 * Scales each destination pixel by Fb = min(255, (255*255 - source alpha*mask channel)/dest alpha).
 * Only the source alpha is read.
 */
public class ComposeDisjointOutReverse implements IComposer
{
    /**
     * Per-channel mask backed by a DataBufferInt; its width is the row stride and its origin sits
     * at (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage)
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
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // Only the top byte of source element 0 is used; the source colour channels are never
        // read.
        int sa = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

        if (dstClipOnSurface == null)
        {
            // Without a clip the full drawable extent is processed.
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
                // Destination pixel (x, y) reads mask pixel (x-dstX, y-dstY); both indices are
                // rebuilt from y on each row.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for(int x=dx1; x<dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Compute Fb
                    int fbDiv = (dv >>> 24);
                    // A transparent destination gives MAX_VALUE, which is clamped to 255, and a
                    // factor of 255 leaves the pixel unchanged. Example: source alpha 255, mask 200
                    // and alpha 128 give 255*55/128 = 109.
                    int fbA = (fbDiv==0) ? Integer.MAX_VALUE : (65025-sa*(mv >>>24))/fbDiv;
                    // The numerator cannot go negative, since source alpha times a mask channel is
                    // at most 255*255.
                    int fbR = (fbDiv==0) ? Integer.MAX_VALUE : (65025-sa*((mv >>>16)&0xff))/fbDiv;
                    int fbG = (fbDiv==0) ? Integer.MAX_VALUE : (65025-sa*((mv >>>8)&0xff))/fbDiv;
                    int fbB = (fbDiv==0) ? Integer.MAX_VALUE : (65025-sa*(mv & 0xff))/fbDiv;

                    // Continuing the example, 109 stays as is and an alpha of 128 becomes
                    // (128*109+127)/255 = 55. If source alpha and mask channel are both 255 the
                    // numerator is 0 and that channel is cleared to 0.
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

                    // compute destination
                    int da = (((dv>>>24)*fbA) + 127) / 255;
                    int dr = ((((dv>>>16)&0xff)*fbR) + 127) / 255;
                    int dg = ((((dv>>>8)&0xff)*fbG) + 127) / 255;
                    int db = (((dv&0xff)*fbB) + 127) / 255;
                    // With a factor of at most 255 each channel ends no larger than before, so the
                    // packed bytes stay separate.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
