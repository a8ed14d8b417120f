/*
 * Writes into each clipped destination pixel one source colour, taken from element 0 of the source
 * storage and multiplied by a per-channel factor and by a mask image. compose visits each box of
 * the clip row by row, with destination and mask offsets moving together; when the clip is null it
 * visits the whole drawable. The destination is only written, not read. Results are packed with
 * red in the low byte, blue in bits 16-23 and the top byte zero.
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
 * Fa = min(1, mask_a / src_a)
 * Fb = 0
 * Ca = mask_a * src_r * Fa
 *
 */
public class ComposeDisjointOut implements IComposer
{
    /**
     * Mask with one int per pixel in row-major order; its origin sits at (destinationX,
     * destinationY) on the destination.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage)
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
        int[] destinationSurfaceData = (int[]) destinationSurfaceBuffer.getRawStorage();
        int destinationSurfaceStride = destinationSurfaceBuffer.getStorageStride();

        ISurfaceBuffer sourceSurfaceBuffer = sourceSurface.getBuffer();
        int[] sourceSurfaceData = (int[]) sourceSurfaceBuffer.getRawStorage();
        // Element 0 alone supplies the source colour for every pixel.
        int sourceSurfaceRGB = sourceSurfaceData[0];

        int[] maskData = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskWidth = maskImage.getWidth(); // Unclipped values

        // A null clip becomes a region over the extents of the whole drawable.
        if (destinationClipOnSurface == null)
            destinationClipOnSurface = RegionFactory.getInstance().createRegion(destinationPicture.getDrawable().getDrawableExtents());

        for (Box box : destinationClipOnSurface)
        {
            int x_start = box.getX1();
            int y_start = box.getY1();
            int x_end = box.getX2();
            int y_end = box.getY2();

            for (int y=y_start;y<y_end;y++)
            {
                int destinationOffset = (y * destinationSurfaceStride) + x_start;
                // For example, destinationX 10, destinationY 5 and a box starting at (12, 7) give
                // maskOffset 2 * maskWidth + 2.
                int maskOffset = ((y - destinationY) * maskWidth) + (x_start - destinationX); // Unclipped region to clipped
                for (int x= x_start;x<x_end;x++)
                {
                    // 0xAARRGGBB (A usage depends on depth)
                    int maskRGB = maskData[maskOffset];

                    // min(1, mask_a / src_a)
                    int Fa = maskRGB >>> 16 & 0xFF;

                    // A zero mask channel gives Integer.MAX_VALUE, and a nonzero one gives 0 / Fa,
                    // which is 0.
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

                    // After clamping, each factor is 255 where its mask channel is zero and 0
                    // where it is nonzero.
                    if (Fb > 0xFF)
                        Fb = 0xFF;

                    if (Fc > 0xFF)
                        Fc = 0xFF;

                    // mask_a * src_r * Fa
                    int Ra = ((((sourceSurfaceRGB >>> 16) & 0xFF) * (maskRGB >>> 16 & 0xFF) * Fa / 255) + 127)/255;
                    // In each channel one of the two factors, the mask or the F value, is 0, so
                    // the product is 0 and the channel is 127 / 255 = 0. For example, mask green
                    // 0x80 gives Fb 0, and mask green 0 zeroes the mask term.
                    int Ga = ((((sourceSurfaceRGB >>> 8) & 0xFF) * (maskRGB >>> 8 & 0xFF) * Fb / 255) + 127)/255;
                    // Blue reads source and mask bits 0-7 and lands in destination bits 16-23.
                    int Ba = ((((sourceSurfaceRGB) & 0xFF) * (maskRGB & 0xFF) * Fc / 255) + 127)/255;

                    // Write to destination
                    destinationSurfaceData[destinationOffset] =
                            (Ba << 16) |
                            (Ga << 8) |
                            Ra;

                    // Both offsets move together so the mask column tracks the destination column.
                    destinationOffset++;
                    maskOffset++;
                }
            }
        }
    }
}
