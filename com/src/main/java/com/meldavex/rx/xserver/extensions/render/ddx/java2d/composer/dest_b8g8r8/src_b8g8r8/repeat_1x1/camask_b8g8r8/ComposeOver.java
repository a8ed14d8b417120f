/*
 * Blends one source color into a 32-bit destination surface, weighting each channel by the
 * matching channel of a component-alpha mask. compose takes the color from element 0 of the source
 * buffer and walks each box of the clip row by row, or the whole drawable extent when the clip is
 * null. For each pixel it reads the mask pixel at the same offset from (dstX, dstY). Each channel
 * becomes (src * m + dst * (255 - m) + 127) / 255, a per-channel interpolation in which the
 * source's top byte plays no part.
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
 * Component-alpha Over with a 1x1 repeating source onto a b8g8r8 destination.
 */
public class ComposeOver
    implements IComposer
{
    /**
     * Mask of int pixels whose low three bytes weight red, green and blue; its width is used as
     * the row stride.
     */
    private final BufferedImage maskImage;


    public ComposeOver(BufferedImage maskImage)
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
        // The source is a repeating 1x1 picture, so this single pixel is the color for every
        // destination position.
        int sv = srcRawStorage[0];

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
                // Subtracting the mask origin (dstX, dstY) maps surface coordinates to mask
                // coordinates. For dstX 5, dstY 10, stride 64 and a box starting at (8, 12),
                // maskix is 131.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fb;
                    int srcP, dstP; // R G B

                    // Red
                    fb = 255 - (mv & 0x000000FF) ;
                    srcP = sv & 0x000000FF;
                    dstP = dv & 0x000000FF;
                    // At a middle mask value, srcP 100, dstP 200 and mask 128 give (12800 + 25400
                    // + 127) / 255 = 150.
                    int dr = ((255 - fb) * srcP + dstP * fb + 127) / 255;
                    // The sum stays within 255. With srcP 100 and dstP 200, mask 0 gives 51127 / 255
                    // = 200, while mask 255 gives 25627 / 255 = 100.
                    if (dr > 255)
                    {
                        dr = 255;
                    }

                    // Green
                    fb = 255 - ((mv & 0x0000FF00) >>> 8);
                    srcP = sv & 0x0000FF00;
                    srcP = srcP >>> 8;
                    dstP = dv & 0x0000FF00;
                    dstP = dstP >>> 8;
                    int dg = ((255 - fb) * srcP + dstP * fb + 127) / 255;
                    if (dg > 255)
                    {
                        dg = 255;
                    }

                    // Blue
                    fb = 255 - ((mv & 0x00FF0000) >>> 16);
                    srcP = sv & 0x00FF0000;
                    srcP = srcP >>> 16;
                    dstP = dv & 0x00FF0000;
                    dstP = dstP >>> 16;
                    int db = ((255 - fb) * srcP + dstP * fb + 127) / 255;
                    if (db > 255)
                    {
                        db = 255;
                    }

                    // Red goes back to bits 0-7, green to 8-15 and blue to 16-23, leaving bits
                    // 24-31 zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
