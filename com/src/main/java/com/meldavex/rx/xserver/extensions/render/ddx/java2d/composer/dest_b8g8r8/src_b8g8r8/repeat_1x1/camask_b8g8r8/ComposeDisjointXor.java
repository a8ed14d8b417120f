/*
 * Blends one source color into a 32-bit destination surface through a component-alpha mask, one
 * pixel at a time. compose takes the color from element 0 of the source buffer and walks each box
 * of the clip row by row. For each destination pixel it reads the mask pixel at the same offset
 * from (dstX, dstY) and writes back a value with red in bits 0-7, green in 8-15 and blue in 16-23.
 * Because faP stays 0, the source weight fa is 0 for every channel, so each channel ends as dst *
 * (255 - m) / 255 rounded.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointXor
    implements IComposer
{
    /**
     * Mask of one int per pixel in the destination's byte layout; its width is used as the row
     * stride, so rows must lie exactly width ints apart.
     */
    private final BufferedImage maskImage;


    public ComposeDisjointXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source is a repeating 1x1 picture, so this one pixel supplies the color for every
        // destination position.
        int sv = srcRawStorage[0];

        // getData returns a copy of the whole mask as one Raster, made on each call; the cast
        // throws ClassCastException unless the mask is backed by ints.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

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

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = (y * dstStride) + (dx1);
                // Boxes are in surface coordinates, so the destination index uses them as they
                // are, while the mask index subtracts the mask origin. For dstX 5, dstY 10,
                // maskStride 64 and a box starting at (8, 12), maskix is 2 * 64 + 3 = 131. A box
                // outside the mask reads a neighbouring row or leaves the array.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fa, fb, faDiv;
                    int faP, srcP, dstP, m; // R G B

                    // faP is the numerator of the source weight and is never changed, so fa = 0 /
                    // m is also 0 for a nonzero mask channel.
                    faP = 0;

                    // Red
                    m = mv & 0x000000FF;
                    srcP = sv & 0x000000FF;
                    dstP = dv & 0x000000FF;
                    faDiv = m;
                    // A zero mask channel would divide by zero. Its masked source contribution is
                    // zero, so fa is taken as 0.
                    if (faDiv == 0)
                    {
                        fa = 0;
                    }
                    else
                    {
                        fa = faP / faDiv;
                    }
                    if (fa > 255)
                    {
                        fa = 255;
                    }
                    fb = 255 - m;
                    fb = (255 * fb) / 255;
                    if (fb > 255)
                    {
                        fb = 255;
                    }
                    // Adding 127 before dividing by 255 rounds to nearest: dstP 200 with m 51
                    // gives fb 204 and (40800 + 127) / 255 = 160.
                    int dr = (srcP * fa + dstP * fb + 127) / 255;
                    // With fa at 0 the sum stays within 255, so this only guards it. For example,
                    // srcP 200, dstP 100 and m 0 give 25627 / 255 = 100.
                    if (dr > 255)
                    {
                        dr = 255;
                    }

                    // Green
                    m = mv & 0x0000FF00;
                    m = m >>> 8;
                    srcP = sv & 0x0000FF00;
                    srcP = srcP >>> 8;
                    dstP = dv & 0x0000FF00;
                    dstP = dstP >>> 8;
                    faDiv = m;
                    if (faDiv == 0)
                    {
                        fa = 0;
                    }
                    else
                    {
                        fa = faP / faDiv;
                    }
                    if (fa > 255)
                    {
                        fa = 255;
                    }
                    fb = 255 - m;
                    fb = (255 * fb) / 255;
                    if (fb > 255)
                    {
                        fb = 255;
                    }
                    int dg = (srcP * fa + dstP * fb + 127) / 255;
                    if (dg > 255)
                    {
                        dg = 255;
                    }

                    // Blue
                    m = mv & 0x00FF0000;
                    m = m >>> 16;
                    srcP = sv & 0x00FF0000;
                    srcP = srcP >>> 16;
                    dstP = dv & 0x00FF0000;
                    dstP = dstP >>> 16;
                    faDiv = m;
                    if (faDiv == 0)
                    {
                        fa = 0;
                    }
                    else
                    {
                        fa = faP / faDiv;
                    }
                    if (fa > 255)
                    {
                        fa = 255;
                    }
                    fb = 255 - m;
                    fb = (255 * fb) / 255;
                    if (fb > 255)
                    {
                        fb = 255;
                    }
                    int db = (srcP * fa + dstP * fb + 127) / 255;
                    if (db > 255)
                    {
                        db = 255;
                    }

                    // Each channel must be at most 255 here or it would spill into the next byte.
                    // Bits 24-31 of the destination pixel are written as zero, whatever they held.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
