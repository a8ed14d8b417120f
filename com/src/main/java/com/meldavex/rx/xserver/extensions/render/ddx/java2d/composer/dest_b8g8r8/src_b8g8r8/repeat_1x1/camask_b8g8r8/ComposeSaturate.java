/*
 * Rewrites each pixel of a 32-bit destination surface inside the clip, pairing it with a
 * component-alpha mask pixel and one source color. compose reads the color from element 0 of the
 * source buffer and walks each box of the clip row by row, or the whole drawable extent when the
 * clip is null. It computes each channel as (src * fa + dst * 255 + 127) / 255. Since faP stays 0,
 * fa is 0 for every mask value, so each channel comes out equal to the destination's and only bits
 * 24-31 change, becoming zero.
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

/**
 * Destination and source are assumed to be RGB. In addition, no dst surface repeat.
 */
public class ComposeSaturate
    implements IComposer
{
    /**
     * Mask read as int pixels with red, green and blue in the low three bytes; its width is the
     * row stride.
     */
    private final BufferedImage maskImage;


    public ComposeSaturate(BufferedImage maskImage)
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
        // A 1x1 repeating source, so this one pixel is the source color at every position.
        int sv = srcRawStorage[0];

        // getData copies the mask into one Raster on each call; the cast throws ClassCastException
        // unless the mask is int-backed.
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
                // The mask is placed at (dstX, dstY) on the surface. For dstX 5, dstY 10, stride
                // 64 and a box starting at (8, 12), maskix is 2 * 64 + 3 = 131.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fa, fb, faDiv;
                    int faP, srcP, dstP, m; // R G B

                    // faP, the numerator of the source weight, is never changed, so fa = 0 / m is
                    // also 0 when the mask channel is nonzero.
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
                    // Here fb is the destination term already scaled by 255, not a weight. Since
                    // dstP * 255 is an exact multiple of 255 and 127 is less than 255, the
                    // division below returns dstP itself.
                    fb = dstP * 255;
                    // With srcP 100 and dstP 200, a mask of 0 also gives 51127 / 255 = 200.
                    // Any nonzero mask gives 51127 / 255 = 200.
                    int dr = (srcP * fa + fb + 127) / 255;
                    if (dr > 255)
                    {
                        dr = 255;
                    }

                    // Green
                    m = mv & 0x0000FF00;
                    // Green sits in bits 8-15; masking and shifting by 8 brings mask, source and
                    // destination green into 0..255 before the same steps as red.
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
                    fb = dstP * 255;
                    int dg = (srcP * fa + fb + 127) / 255;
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
                    fb = dstP * 255;
                    int db = (srcP * fa + fb + 127) / 255;
                    if (db > 255)
                    {
                        db = 255;
                    }

                    // Channels are packed back red low and blue at bit 16, so bits 24-31 of the
                    // destination become zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
