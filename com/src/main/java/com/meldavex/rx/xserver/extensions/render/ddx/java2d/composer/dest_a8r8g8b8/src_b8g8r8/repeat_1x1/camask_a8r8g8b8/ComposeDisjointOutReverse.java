/*
 * Scales each destination pixel in place by a per-channel factor from a mask pixel and the
 * destination alpha, without reading the source picture. compose walks each box of the destination
 * clip, or the whole drawable when the clip is null. It pairs each surface pixel with the mask
 * pixel at the same offset from (dstX, dstY).
 */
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

public class ComposeDisjointOutReverse implements IComposer
{
    /**
     * Must use an int-packed raster: compose casts its data buffer to DataBufferInt and takes its
     * width as the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage)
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
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Boxes are in surface coordinates and pixels are one int each, so y * stride + x
        // addresses a pixel directly.
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Grab the mask raw data
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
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
                // The mask origin lies at (dstX, dstY), so every clip box must fit inside the mask
                // placed there or this index leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Determine the factors
                    int fbDiv = dv >>> 24;

                    // A zero destination alpha takes Integer.MAX_VALUE, which the cap below turns
                    // into 255, so such a pixel is kept unchanged.
                    int fbA = fbDiv ==0 ? Integer.MAX_VALUE : 255 * (255 - (mv >>> 24)) / fbDiv;
                    int fbR = fbDiv ==0 ? Integer.MAX_VALUE : 255 * (255 - ((mv >>> 16) & 0xff)) / fbDiv;
                    int fbG = fbDiv ==0 ? Integer.MAX_VALUE : 255 * (255 - ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB = fbDiv ==0 ? Integer.MAX_VALUE : 255 * (255 - (mv & 0xff)) / fbDiv;

                    // The factor is 255 * (255 - mask channel) / destination alpha, capped at 255.
                    // Alpha 200 and mask red 128 give 161, while a mask channel of 255 gives 0 and
                    // clears that channel.
                    if (fbA > 255)
                        fbA = 255;
                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;

                    // Compute the result
                    final int da = ((dv >>> 24) * fbA + 0x7f)/0xff;
                    // Red 100 with factor 161 gives (16100 + 127) / 255 = 63. Factors and channels
                    // stay within 255, so no clamp is needed before packing.
                    final int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f)/0xff;
                    final int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f)/0xff;
                    final int db = ((dv & 0xff) * fbB + 0x7f)/0xff;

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
