/*
 * Scales each clipped destination pixel, channel by channel, by the inverse of a mask image and
 * writes it back in place, so the result depends only on the destination and the mask. compose
 * walks the boxes of the clip row by row, keeping destination and mask offsets aligned; when the
 * clip is null it uses the whole drawable. Mask bits 16-23 act on the destination low byte and
 * mask bits 0-7 act on bits 16-23. The packed result leaves the top byte zero.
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
 * Fa = 0
 * Fb = min(1, (1 - mask_a)/src_a)
 * Ca = dst_r * Fb
 *
 */
public class ComposeDisjointOutReverse implements IComposer
{
    /**
     * Mask with one int per pixel in row-major order; its origin sits at (destinationX,
     * destinationY) on the destination.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture sourcePicture, Picture destinationPicture, Region destinationClipOnSurface, int sourceX,
            int sourceY, int destinationX, int destinationY)
    {
        IDDXDrawable destinationSurface = destinationPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer destinationSurfaceBuffer = destinationSurface.getBuffer();
        int[] destinationSurfaceData = (int[]) destinationSurfaceBuffer.getRawStorage();
        // The stride counts ints, since it indexes the int[] storage directly.
        int destinationSurfaceStride = destinationSurfaceBuffer.getStorageStride();

        int[] maskData = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskWidth = maskImage.getWidth(); // Unclipped values

        // A null clip is replaced by a region covering the extents of the drawable.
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
                // For example, destinationX 10, destinationY 5 and a box at (12, 7) give
                // maskOffset 2 * maskWidth + 2.
                int maskOffset = ((y - destinationY) * maskWidth) + (x_start - destinationX); // Unclipped region to clipped
                for (int x= x_start;x<x_end;x++)
                {
                    // Original destination pixel color
                    int destinationRGB = destinationSurfaceData[destinationOffset];

                    // 0xAARRGGBB (A usage depends on depth)
                    int maskRGB = maskData[maskOffset];

                    int FbDiv = 0xFF;

                    // Specified falloff
                    int Fa = (0xFF * (0xFF - (maskRGB >>> 16 & 0xFF))) / 0xFF;
                    // Each factor is 255 minus its mask channel, since 255 * n / 255 is exactly n.
                    // Mask 0 keeps the destination channel whole and mask 255 clears it.
                    int Fb = (0xFF * (0xFF - (maskRGB >>> 8 & 0xFF))) / 0xFF;
                    int Fc = (0xFF * (0xFF - (maskRGB & 0xFF))) / 0xFF;

                    // Overflow 255 portions
                    if (Fa > 0xFF)
                        Fa = 0xFF;

                    // The factors already lie in 0..255, so these clamps leave them unchanged.
                    if (Fb > 0xFF)
                        Fb = 0xFF;

                    if (Fc > 0xFF)
                        Fc = 0xFF;

                    // dst_r * Fb
                    int Ra = (((destinationRGB & 0xFF) * Fa) + 127)/255;
                    // For example, destination green 200 with mask 0x40 gives factor 191 and
                    // (38200 + 127) / 255 = 150.
                    int Ga = ((((destinationRGB >>> 8) & 0xFF) * Fb) + 127)/255;
                    // Destination blue comes from bits 16-23, is scaled by mask bits 0-7, and is
                    // written back to bits 16-23.
                    int Ba = ((((destinationRGB >>> 16) & 0xFF) * Fc) + 127)/255;

                    // Write to destination
                    destinationSurfaceData[destinationOffset] =
                            (Ba << 16) |
                            (Ga << 8) |
                            Ra;

                    // Advancing both offsets keeps each mask pixel matched to its destination
                    // pixel.
                    destinationOffset++;
                    maskOffset++;
                }
            }
        }
    }
}
