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
 * Fa = 1
 * Fb = min(1, 1 - (mask_a * src_a))
 * Ca = src_r * mask_r + dst_r * Fb
 *
 */
public class ComposeDisjointOver implements IComposer
{
    /**
     * Per-channel mask laid over the unclipped composite area. Its pixel (0,0) lines up with
     * destinationX, destinationY.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Adds the single source colour weighted by the mask to each clipped destination pixel
     * weighted by the inverse mask, writing the result in place.
     */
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
        // The source is a 1x1 repeat, so its first pixel is the colour for every destination
        // pixel. Source red is in bits 16-23.
        int sourceSurfaceRGB = sourceSurfaceData[0];

        int[] maskData = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskWidth = maskImage.getWidth(); // Unclipped values

        // With no clip, the whole drawable is composited.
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
                // Mask position is relative to destinationX/Y. Clip boxes must stay inside the
                // mask area, or this indexes past maskData.
                int maskOffset = ((y - destinationY) * maskWidth) + (x_start - destinationX); // Unclipped region to clipped
                for (int x= x_start;x<x_end;x++)
                {
                    // Original destination pixel color
                    int destinationRGB = destinationSurfaceData[destinationOffset];

                    // 0xAARRGGBB (A usage depends on depth)
                    int maskRGB = maskData[maskOffset];

                    int FbDiv = 0xFF;

                    // min(1, 1 - (mask_a * src_a))
                    // (mask_a * src_a) is sourced from mask, i.e, the alpha of mask.
                    int Fa = (0xFF * (0xFF - (maskRGB >>> 16 & 0xFF))) / 0xFF;
                    // Each destination weight is 255 minus its mask channel. For example, mask
                    // 0x80 gives 127.
                    int Fb = (0xFF * (0xFF - (maskRGB >>> 8 & 0xFF))) / 0xFF;
                    int Fc = (0xFF * (0xFF - (maskRGB & 0xFF))) / 0xFF;

                    // Overflow 255 portions
                    if (Fa > 0xFF)
                        Fa = 0xFF;

                    if (Fb > 0xFF)
                        Fb = 0xFF;

                    if (Fc > 0xFF)
                        Fc = 0xFF;

                    // src_r * mask_r + dst_r * Fb
                    int Ra = (((((maskRGB >>> 16) & 0xFF) * ((sourceSurfaceRGB >>> 16) & 0xFF)) + (((destinationRGB & 0xFF) * Fa)) + 127)/255);
                    // The source term is weighted by the mask channel.
                    // For example, source 200, destination 100 and mask 0x80 give (25600 + 12700 +
                    // 127)/255 = 150. The clamp bounds the result to 255.
                    if (Ra > 0xFF)
                        Ra = 0xFF;

                    int Ga = ((((maskRGB >>> 8) & 0xFF) * ((sourceSurfaceRGB >>> 8) & 0xFF)) + ((((destinationRGB >>> 8) & 0xFF) * Fb)) + 127)/255;
                    if (Ga > 0xFF)
                        Ga = 0xFF;

                    // Source blue is the low byte, while destination blue is in bits 16-23. The
                    // stored pixel uses the destination layout and zeroes bits 24-31.
                    int Ba = (((maskRGB & 0xFF) * ((sourceSurfaceRGB) & 0xFF)) + ((((destinationRGB >>> 16) & 0xFF) * Fc)) + 127)/255;
                    if (Ba > 0xFF)
                        Ba = 0xFF;

                    // Write to destination
                    destinationSurfaceData[destinationOffset] =
                            (Ba << 16) |
                            (Ga << 8) |
                            Ra;

                    destinationOffset++;
                    maskOffset++;
                }
            }
        }
    }
}
