package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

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
 * Writes a constant source through a per-channel mask onto an ARGB destination. The source is
 * scaled by each mask channel and by factors built from the destination alpha and that channel.
 * The old destination colors do not enter the result.
 */
public class ComposeDisjointOut implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY)
    {
        // Get the destination
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Grab the source raw data
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only the first source element is read, so every destination pixel uses the same source
        // value.
        final int sv = srcRawStorage[0];

        // Grab the mask raw data
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The width is used as the row stride, and the mask's origin sits at (dstX, dstY).
        final int maskStride = maskImage.getWidth();

        // Check if we do not have dst clip/region
        if (dstClipOnSurface == null)
        {
            // Acquire region for the surface
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Go through each rectangle in the destination clip
        for (Box box : dstClipOnSurface)
        {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Determine the factors
                    int faDivA = mv >>> 24;
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) &0xff;
                    int faDivB = mv & 0xff;

                    // Every channel divides the inverted destination alpha by its own mask
                    // channel. A zero mask channel gives MAX_VALUE and clamps to a full factor.
                    // For example, alpha 128 and mask 255 give 255*127/255 = 127.
                    int faA = faDivA ==0 ?        Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivA;
                    int faR = faDivR ==0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivR;
                    int faG = faDivG ==0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivG;
                    int faB = faDivB ==0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivB;

                    // The clamps must come before the products below; a MAX_VALUE factor would
                    // overflow int.
                    if (faA > 255)
                        faA = 255;
                    if (faR > 255)
                        faR = 255;
                    if (faG > 255)
                        faG = 255;
                    if (faB > 255)
                        faB = 255;

                    // Compute the result
                    final int da = (faDivA * faA + 0x7f)/0xff;
                    // The source alpha is not read, so the result alpha is the mask alpha scaled by
                    // the factor.
                    // Source red comes from the low byte and blue from bits 16-23, the reverse of
                    // the destination layout.
                    final int dr = (((sv & 0xff) * faDivR + 0x7f)/0xff * (faR) + 0x7f)/0xff;
                    final int dg = ((((sv >>> 8) &0xff) * faDivG + 0x7f)/0xff * faG + 0x7f)/0xff;
                    final int db = ((((sv >>> 16) &0xff) * faDivB + 0x7f)/0xff * faB + 0x7f)/0xff;

                    // Now store as int
                    final int result = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstRawStorage[dstix] = result;

                    // Advance
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
