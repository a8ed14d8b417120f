/*
 * Paints one repeated source colour, weighted per channel by a mask, into the clipped destination
 * and overwrites each pixel. compose reads the source from element 0 of its storage once, copies
 * the mask once, and walks each clip box row by row, stepping a destination index and a mask index
 * together. Per pixel, the room left by the destination alpha, divided by the source alpha times
 * each mask channel, gives a capped factor that scales the rounded masked source.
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
 * Writes the source, weighted by the mask, scaled by Fa = min(255, 255*255*(255 - dest alpha)/
 * (source alpha*mask channel)) into each destination pixel. The old colour is discarded.
 */
public class ComposeDisjointOut implements IComposer
{
    /**
     * Per-channel mask that must be backed by a DataBufferInt; its width is the row stride and its
     * pixel (0,0) lines up with (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage)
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
        // Only element 0 is read, so the same colour is applied at every pixel.
        int sv = srcRawStorage[0]; // grab the source

        // getData copies the image data, so the copy is taken once per call, outside the pixel
        // loops.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip composes the whole drawable extent.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y=dy1; y< dy2; y++)
            {
                // Boxes use surface coordinates with exclusive x2 and y2; pixel (x, y) reads mask
                // pixel (x-dstX, y-dstY), which must lie inside the mask.
                int dstix = y * dstStride + dx1;
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for(int x=dx1; x<dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Compute Fa
                    int faDivA = (sv >>> 24) * (mv >>> 24);
                    int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xff);
                    int faDivG = (sv >>> 24) * ((mv >>>  8) & 0xff);
                    int faDivB = (sv >>> 24) * (mv & 0xff);
                    // A zero divisor gives MAX_VALUE, which the clamps below turn into a full
                    // factor of 255. Example: dest alpha 128 and source alpha 255 with mask 200
                    // give 161, and with mask 100 give 323, which is clamped to 255.
                    int faA = (faDivA==0) ? Integer.MAX_VALUE : 65025*(255-(dv >>>24))/faDivA;
                    // The numerator is at most 65025*255 and the divisor at most 65025, so no
                    // intermediate leaves int range.
                    int faR = (faDivR==0) ? Integer.MAX_VALUE : 65025*(255-(dv >>>24))/faDivR;
                    int faG = (faDivG==0) ? Integer.MAX_VALUE : 65025*(255-(dv >>>24))/faDivG;
                    int faB = (faDivB==0) ? Integer.MAX_VALUE : 65025*(255-(dv >>>24))/faDivB;

                    // After capping each factor lies in 0..255; a fully opaque destination with a
                    // nonzero divisor gives a numerator of 0, so that channel is written as 0.
                    if (faA > 255)
                    {
                        faA = 255;
                    }
                    if (faR > 255)
                    {
                        faR = 255;
                    }
                    if (faG > 255)
                    {
                        faG = 255;
                    }
                    if (faB > 255)
                    {
                        faB = 255;
                    }

                    // now compute DST
                    int da = (((((sv>>>24)*(mv>>>24) + 127) / 255)*faA) + 127) / 255;
                    // Adding 127 rounds to nearest: source channel 200 under mask 255 times
                    // 161 = 32200, plus 127, divided by 255 gives 126.
                    int dr = ((((((sv>>>16)&0xff)*((mv>>>16)&0xff) + 127) / 255)*faR) + 127) / 255;
                    int dg = ((((((sv>>>8)&0xff)*((mv>>>8)&0xff) + 127) / 255)*faG) + 127) / 255;
                    int db = (((((sv&0xff)*(mv&0xff) + 127) / 255)*faB) + 127) / 255;
                    // Each rounded division maps 255*255 back to 255, so every channel stays
                    // within 0..255 and the shifts do not overlap.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }


}
