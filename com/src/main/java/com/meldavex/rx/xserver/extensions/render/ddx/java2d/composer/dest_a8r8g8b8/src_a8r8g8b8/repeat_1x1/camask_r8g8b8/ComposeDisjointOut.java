/*
 * Composites one repeated source pixel onto an ARGB destination with the component-alpha disjoint
 * Out rule: each clipped pixel becomes the source colour times its mask channel times Fa, and the
 * old destination survives only through Fa, which depends on its alpha. compose reads the source
 * pixel once, then walks each clip box row by row, advancing a destination index and a mask index
 * in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOut implements IComposer
{
    /**
     * Per-channel mask placed with its origin at (dstX, dstY) on the destination; its width serves
     * as the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only index 0 is read, so srcX and srcY do not change the result.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // If no clipping of the dst is specified say all pixels are in the region
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2 ; y++)
            {
                int dstix = y * dstStride + dx1;
                // Surface pixel (x, y) reads mask pixel (x - dstX, y - dstY); every clip box must
                // fall inside the mask so placed, or the index leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    int faA, faR, faG, faB;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    /* Rule, per channel:
                            if Sa*Ma == 0: Fa' = 1.0
                            else: Fa' = min(1.0, (1.0 - Ab) / (Sa*Ma))
                     */
                    int faDivA = 255 * (sv >>> 24);
                    // Divisor Sa*Mc on a 0..65025 scale, matching the 65025 in the numerators;
                    // alpha uses 255 in place of a mask value.
                    int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xFF);
                    int faDivG = (sv >>> 24) * ((mv >>>  8) & 0xFF);
                    int faDivB = (sv >>> 24) * ((mv >>>  0) & 0xFF);
                    // Alpha never has a mask
                    faA = faDivA == 0?Integer.MAX_VALUE:65025 * (255 - (dv >>> 24)) / faDivA;

                    // A zero mask channel stands for 1.0; MAX_VALUE is clamped to 255 below. E.g.
                    // Ab=128, Sa=255, Mr=64 gives 255*127/64=506, clamped to 255.
                    faR = faDivR == 0?Integer.MAX_VALUE:65025 * (255 - (dv >>> 24)) / faDivR;
                    faG = faDivG == 0?Integer.MAX_VALUE:65025 * (255 - (dv >>> 24)) / faDivG;
                    faB = faDivB == 0?Integer.MAX_VALUE:65025 * (255 - (dv >>> 24)) / faDivB;

                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    // E.g. Ab=128, Sa=255: faA=65025*127/65025=127 and da=(32385+127)/255=127; the
                    // added 0x7f makes the division by 255 round to nearest.
                    int da = (((sv >>> 24) * faA) + 0x7f ) / (255 );
                    // The source channel is weighted by its mask and rounded to 8 bits before Fa
                    // is applied, e.g. Sr=200, Mr=128 gives (25600+127)/255=100. Products of
                    // values up to 255 divided by 255 stay within 255, so no clamp follows.
                    int dr = ((((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 0x7f) / 255) * faR) + 0x7f ) / (255 );
                    int dg = ((((((sv >>>  8) & 0xff) * ((mv >>>  8) & 0xff) + 0x7f) / 255) * faG) + 0x7f ) / (255 );
                    int db = ((((((sv >>>  0) & 0xff) * ((mv >>>  0) & 0xff) + 0x7f) / 255) * faB) + 0x7f ) / (255 );

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    dstix++;
                    maskix ++;
                }
            }
        }
    }
}
