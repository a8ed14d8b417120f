/*
 * Paints one repeated source colour, weighted per channel by a mask, into the clipped part of the
 * destination surface, overwriting each pixel. compose reads the source once from element 0 of its
 * storage and copies the mask once, then walks every box of the clip region row by row, moving a
 * destination index and a mask index together. Per pixel, the destination alpha and the source
 * alpha times each mask channel give that channel's factor, and the rounded masked source scaled
 * by it is packed back.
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
 * Writes the source, weighted by the mask, scaled by a per-channel factor Fa into each destination
 * pixel. The old
 * destination contributes only its alpha, through Fa.
 */
public class ComposeDisjointIn implements IComposer
{
    /**
     * Per-channel mask that must be backed by a DataBufferInt; its width serves as the row stride,
     * and its pixel (0,0) lines up with (dstX, dstY) on the destination surface.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage)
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
        // Only element 0 is read, so the source acts as one colour for every pixel, with its top
        // byte as alpha.
        int sv = srcRawStorage[0]; // grab the source

        // BufferedImage.getData returns a copy of the image data, so the copy is made once per
        // call rather than per pixel.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent is composed.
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
                // Boxes are taken as surface coordinates with x2 and y2 exclusive; subtracting the
                // destination offset makes pixel (x, y) read mask pixel (x-dstX, y-dstY), which
                // must lie inside the mask.
                int dstix = y * dstStride + dx1;
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for(int x=dx1; x<dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Compute Fa
                    int faDivA = (sv >>> 24) * (mv >>> 24);
                    int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xff);
                    int faDivG = (sv >>> 24) * ((mv >>> 8) & 0xff);
                    int faDivB = (sv >>> 24) * (mv & 0xff);

                    // A zero divisor gives MAX_VALUE, which the step below turns into a factor of
                    // 0. Example: dest alpha 128, source alpha 255 and mask channel 200 give
                    // 255*127/200 = 161.
                    int faA = (faDivA==0) ? Integer.MAX_VALUE : 65025*(255-(dv >>>24))/faDivA;
                    // The numerator is at most 65025*255 = 16,581,375 and the divisor at most
                    // 65025, so the arithmetic stays inside int range.
                    int faR = (faDivR==0) ? Integer.MAX_VALUE : 65025*(255-(dv >>>24))/faDivR;
                    int faG = (faDivG==0) ? Integer.MAX_VALUE : 65025*(255-(dv >>>24))/faDivG;
                    int faB = (faDivB==0) ? Integer.MAX_VALUE : 65025*(255-(dv >>>24))/faDivB;

                    // A quotient above 255 gives a factor of 0 and anything else its complement,
                    // so each factor lies in 0..255; the 161 from the example above becomes 94.
                    faA = (faA>255) ? 0 : 255-faA;
                    faR = (faR>255) ? 0 : 255-faR;
                    faG = (faG>255) ? 0 : 255-faG;
                    faB = (faB>255) ? 0 : 255-faB;

                    // now compute DST
                    int da = (((((sv>>>24)*(mv>>>24) + 127) / 255)*faA) + 127) / 255;
                    // Adding 127 makes the divide by 255 round to nearest: source 255 under
                    // mask 255 gives 255*94 = 23970, plus 127, divided by 255 gives 94.
                    int dr = ((((((sv>>>16)&0xff)*((mv>>>16)&0xff) + 127) / 255)*faR) + 127) / 255;
                    int dg = ((((((sv>>>8)&0xff)*((mv>>>8)&0xff) + 127) / 255)*faG) + 127) / 255;
                    int db = (((((sv&0xff)*(mv&0xff) + 127) / 255)*faB) + 127) / 255;
                    // Each rounded division maps 255*255 back to 255, so no channel exceeds 255
                    // and the shifts never spill into the neighbouring byte.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
