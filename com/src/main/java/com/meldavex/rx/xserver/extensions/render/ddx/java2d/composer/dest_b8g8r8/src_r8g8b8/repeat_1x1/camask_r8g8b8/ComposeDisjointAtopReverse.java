/*
 * Composites one source colour, read from element 0 of the source storage, through a per-channel
 * mask image onto the destination surface in place. compose walks each box of the destination clip
 * row by row, keeping a destination offset and a mask offset in step; when the clip is null it
 * uses the whole drawable. Mask bits 16-23 pair with source bits 16-23 and the destination low
 * byte. The result is packed back with red in the low byte and blue in bits 16-23, leaving the top
 * byte zero. In effect, each channel comes out as the destination channel scaled by its mask
 * channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Fa = 1 - (mask_a / src_a)
 * Fb = min(1, (1 - mask_a)/src_a)
 * Ca = mask_a * src_r * Fa + dst_r * Fb
 *
 */
public class ComposeDisjointAtopReverse implements IComposer
{
    /**
     * Mask with one int per pixel in row-major order; its origin lines up with (destinationX,
     * destinationY) on the destination.
     */
    private final BufferedImage maskImage;

    /**
     * Keeps the mask image, which each compose call reads.
     */
    public ComposeDisjointAtopReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture sourcePicture, Picture destinationPicture, Region destinationClipOnSurface, int sourceX,
            int sourceY, int destinationX, int destinationY)
    {
        IDDXDrawable destinationSurface = destinationPicture.getDrawable().getDDXDrawable();
        IDDXDrawable sourceSurface = sourcePicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer destinationSurfaceBuffer = destinationSurface.getBuffer();
        // The raw storage is cast to int[], so the destination buffer must hold one packed pixel
        // per int, and the stride counts ints rather than bytes.
        int[] destinationSurfaceData = (int[]) destinationSurfaceBuffer.getRawStorage();
        int destinationSurfaceStride = destinationSurfaceBuffer.getStorageStride();

        ISurfaceBuffer sourceSurfaceBuffer = sourceSurface.getBuffer();
        int[] sourceSurfaceData = (int[]) sourceSurfaceBuffer.getRawStorage();
        // Only element 0 is read, so every destination pixel blends with the same source colour.
        int sourceSurfaceRGB = sourceSurfaceData[0];

        int[] maskData = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskWidth = maskImage.getWidth(); // Unclipped values

        // A null clip means the whole drawable, so a region is built from its extents to give the
        // loop boxes to walk.
        if (destinationClipOnSurface == null)
            destinationClipOnSurface = RegionFactory.getInstance().createRegion(destinationPicture.getDrawable().getDrawableExtents());

        for (Box box : destinationClipOnSurface)
        {
            // Box bounds are half-open: the loop conditions exclude X2 and Y2.
            int x_start = box.getX1();
            int y_start = box.getY1();
            int x_end = box.getX2();
            int y_end = box.getY2();

            for (int y=y_start;y<y_end;y++)
            {
                int destinationOffset = (y * destinationSurfaceStride) + x_start;
                // Maps the destination column to the mask column. For example, destinationX 10,
                // destinationY 5 and a box starting at (12, 7) give maskOffset 2 * maskWidth + 2.
                // The clip must stay inside the mask area or this index falls outside maskData.
                int maskOffset = ((y - destinationY) * maskWidth) + (x_start - destinationX); // Unclipped region to clipped
                for (int x= x_start;x<x_end;x++)
                {
                    // Original destination pixel color
                    int destinationRGB = destinationSurfaceData[destinationOffset];

                    // 0xAARRGGBB (A usage depends on depth)
                    int maskRGB = maskData[maskOffset];

                    // 1 - (mask_a / src_a)
                    int Fa = maskRGB >>> 16 & 0xFF;

                    // A zero mask channel takes Integer.MAX_VALUE, which the clamp below turns
                    // into 255. A nonzero channel gives 0 / Fa, which is 0. Fa is therefore 255 or
                    // 0, and the same holds for Fb and Fc.
                    if (Fa == 0)
                        Fa = Integer.MAX_VALUE; // Yields fully saturated result
                    else
                        Fa = 0 / Fa;

                    int Fb = maskRGB >>> 8 & 0xFF;

                    if (Fb == 0)
                        Fb = Integer.MAX_VALUE; // Yields fully saturated result
                    else
                        Fb = 0 / Fb;

                    int Fc = maskRGB & 0xFF;

                    if (Fc == 0)
                        Fc = Integer.MAX_VALUE; // Yields fully saturated result
                    else
                        Fc = 0 / Fc;

                    // Overflow 255 portions
                    if (Fa > 0xFF)
                        Fa = 0xFF;

                    if (Fb > 0xFF)
                        Fb = 0xFF;

                    if (Fc > 0xFF)
                        Fc = 0xFF;

                    int FbDiv = 0xFF;

                    // min(1, (1 - mask_a)/src_a)
                    int Fd = (0xFF * (0xFF - (maskRGB >>> 16 & 0xFF))) / 0xFF;
                    // Fd, Fe and Ff start as 255 minus their mask channel, since 255 * n / 255 is
                    // exactly n. For example, mask red 0x40 gives 191.
                    int Fe = (0xFF * (0xFF - (maskRGB >>> 8 & 0xFF))) / 0xFF;
                    int Ff = (0xFF * (0xFF - (maskRGB & 0xFF))) / 0xFF;

                    // Zero out if over saturated
                    Fd = Fd > 0xFF ? 0 : 0xFF - Fd;
                    // The values lie in 0..255, so the > 0xFF branch does not fire and each
                    // becomes 255 minus itself, which is the mask channel again: 191 becomes 64.
                    Fe = Fe > 0xFF ? 0 : 0xFF - Fe;
                    Ff = Ff > 0xFF ? 0 : 0xFF - Ff;

                    // mask_a * src_r * Fa + dst_r * Fb
                    int Ra = ((((sourceSurfaceRGB >>> 16) & 0xFF) * (maskRGB >>> 16 & 0xFF) * Fa / 255) + (((destinationRGB & 0xFF) * Fd)) + 127)/255;
                    // The masked source term is 0 here, so the clamp to a byte only guards the
                    // result. Adding 127 before /255 rounds to the nearest value.
                    if (Ra > 0xFF)
                        Ra = 0xFF;

                    // Green pairs mask and source bits 8-15 with destination bits 8-15. For
                    // example, destination green 200 and mask 0x80 give (200 * 128 + 127) / 255 =
                    // 100.
                    int Ga = (((sourceSurfaceRGB >>> 8 & 0xFF) * (maskRGB >>> 8 & 0xFF) * Fb / 255) + (((destinationRGB >>> 8) & 0xFF) * Fe) + 127)/255;
                    if (Ga > 0xFF)
                        Ga = 0xFF;

                    // Blue reads mask and source bits 0-7 but destination bits 16-23, matching
                    // where blue is written back below.
                    int Ba = (((sourceSurfaceRGB & 0xFF) * (maskRGB & 0xFF) * Fc / 255) + (((destinationRGB >>> 16) & 0xFF) * Ff) + 127)/255;
                    if (Ba > 0xFF)
                        Ba = 0xFF;

                    // Write to destination
                    destinationSurfaceData[destinationOffset] =
                            (Ba << 16) |
                            (Ga << 8) |
                            Ra;

                    // Both offsets advance together, so the mask column keeps tracking the
                    // destination column within the row.
                    destinationOffset++;
                    maskOffset++;
                }
            }
        }
    }
}
