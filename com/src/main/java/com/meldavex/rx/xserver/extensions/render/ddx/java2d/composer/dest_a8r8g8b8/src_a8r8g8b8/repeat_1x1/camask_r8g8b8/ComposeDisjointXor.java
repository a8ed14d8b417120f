/*
 * Composites one repeated source pixel onto an ARGB destination with the component-alpha disjoint
 * Xor rule: each channel is the mask-weighted source scaled by Fa plus the destination scaled by
 * Fb. compose reads the source pixel once, replaces a null clip with the whole drawable, and walks
 * each clip box row by row. Per pixel it first computes and clamps all four Fa factors, then all
 * four Fb factors, then blends and clamps the sums before writing the pixel back in place.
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

/**
 * TODO: Size check parameters for the ctor
 */
public class ComposeDisjointXor implements IComposer
{
    /**
     * Per-channel mask whose origin lines up with (dstX, dstY) on the destination; its width is
     * the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Disjoint Xor: the source scaled by Fa plus the destination scaled by Fb, each computed per
     * channel from the source alpha, the mask and the destination alpha.
     */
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
        // Only index 0 is read, so every pixel blends the same source colour regardless of srcX
        // and srcY.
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
                // Surface pixel (x, y) reads mask pixel (x - dstX, y - dstY), so clip boxes must
                // fall within the mask so placed.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    int faA, faR, faG, faB, fbA, fbR, fbG, fbB;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    /* Rule, per channel:
                            if Sa*Ma == 0: Fa' = 1.0
                            else: Fa' = min(1.0, (1.0 - Ab) / (Sa*Ma))
                            if Ab == 0: Fb' = 1.0
                            else: Fb' = min(1.0, (1.0 - Sa*Ma) / Ab)
                     */
                    int faDivA = 255 * (sv >>> 24);
                    // Divisor Sa*Mc on a 0..65025 scale, matching the 65025 factor in the
                    // numerators; alpha uses 255 in place of a mask value.
                    int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xFF);
                    int faDivG = (sv >>> 24) * ((mv >>>  8) & 0xFF);
                    int faDivB = (sv >>> 24) * ((mv >>>  0) & 0xFF);

                    // Alpha never has a mask
                    faA = faDivA == 0?Integer.MAX_VALUE:65025 * (255 - (dv >>> 24)) / faDivA;

                    // A zero divisor stands for 1.0. E.g. Ab=128, Sa=255, Mr=64 gives 506, which
                    // the clamp turns into 255.
                    faR = faDivR == 0?Integer.MAX_VALUE:65025 * (255 - (dv >>> 24)) / faDivR;
                    faG = faDivG == 0?Integer.MAX_VALUE:65025 * (255 - (dv >>> 24)) / faDivG;
                    faB = faDivB == 0?Integer.MAX_VALUE:65025 * (255 - (dv >>> 24)) / faDivB;

                    // A quotient above 255 means Fa reached 1.0, and the MAX_VALUE from a zero
                    // divisor also ends at 255.
                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;
                    /***************************************************************************/
                    int fbDiv = (dv >>> 24);
                    // Alpha never has a mask
                    fbA = fbDiv == 0?Integer.MAX_VALUE:255 * (255 - (sv >>> 24)) / fbDiv;
                    // The numerator 65025 - Sa*Mc is never negative since both factors are at most
                    // 255; e.g. Sa=255, Mr=64, Ab=128 gives 48705/128=380, clamped to 255 below.
                    fbR = fbDiv == 0?Integer.MAX_VALUE:(65025 - (sv >>> 24) * ((mv >>> 16) & 0xFF)) / fbDiv;
                    fbG = fbDiv == 0?Integer.MAX_VALUE:(65025 - (sv >>> 24) * ((mv >>>  8) & 0xFF)) / fbDiv;
                    fbB = fbDiv == 0?Integer.MAX_VALUE:(65025 - (sv >>> 24) * ((mv >>>  0) & 0xFF)) / fbDiv;

                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;
                    /***************************************************************************/
                    int da = ((sv >>>24) * faA + (dv >>> 24) * fbA + 0x7f )/255;
                    // The alpha sum can exceed 255; e.g. Sa=255, Ab=128: faA=127 and
                    // fbA=255*0/128=0, so da=(32385+127)/255=127 and no clamp applies.
                    if (da > 255) da = 255;
                    // The source channel is mask-weighted and rounded to 8 bits before Fa is
                    // applied. E.g. Sr=200, Mr=64, Dr=100 with faR=fbR=255: (12800+127)/255=50,
                    // then (12750+25500+127)/255=150.
                    int dr = (((((sv >>>16) & 0xff) * ((mv >>> 16) & 0xff) + 0x7f) / 255) * faR + ((dv >>> 16) & 0xff) * fbR + 0x7f )/(255);
                    // Two terms of up to 255*255 each can sum past 65025, so each colour channel
                    // is clamped before packing.
                    if (dr > 255) dr = 255;
                    int dg = (((((sv >>>8) & 0xff) * ((mv >>> 8) & 0xff) + 0x7f) / 255) * faG + ((dv >>> 8) & 0xff) * fbG + 0x7f )/(255);
                    if (dg > 255) dg = 255;
                    int db = (((((sv >>>0) & 0xff) * ((mv >>> 0) & 0xff) + 0x7f) / 255) * faB + ((dv >>> 0) & 0xff) * fbB + 0x7f )/(255);
                    if (db > 255) db = 255;

                    // Writes the blended pixel back over the destination value it was read from.
                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    dstix++;
                    maskix ++;
                }
            }
        }
    }
}
