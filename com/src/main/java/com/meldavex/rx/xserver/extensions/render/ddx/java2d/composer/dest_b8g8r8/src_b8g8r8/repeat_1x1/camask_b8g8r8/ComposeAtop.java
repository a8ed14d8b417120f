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
 * Blends the single source pixel into a B8G8R8 destination through a per-channel mask. Each
 * channel becomes (src * mask + dst * (255 - mask) + 127) / 255, clamped to 255.
 */
public class ComposeAtop implements IComposer
//============================================
{
    private final BufferedImage maskImage;

    // Creation
    // --------

    public ComposeAtop(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    // Api
    // ---

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // For repeat 1x1, just take source at 0,0
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int sv = srcRawStorage[0]; // BBGGRR

        // The mask must be backed by a DataBufferInt, or the cast throws. getData() returns a copy
        // of the whole raster on every call. The image width serves as the mask row stride.
        DataBufferInt dataBuffer = (DataBufferInt) this.maskImage.getData().getDataBuffer();
        int[] maskRawStorage = dataBuffer.getData();
        int maskStride = this.maskImage.getWidth();

        // If there is no clip region on surface, use a box equal to surface size
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Go
        int dx1, dy1, dx2, dy2;
        int dstix;
        int maskix;
        int fbR, fbG, fbB;
        for (Box box: dstClipOnSurface)
        {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            // Box ends are exclusive, so an empty box writes nothing.
            for (int y = dy1; y < dy2; y++)
            {
                // The mask origin sits at dstX, dstY. Example: dstX 10, dstY 5, mask width 100,
                // pixel (12,7) reads mask index 202. Every box must lie inside that mask area, or
                // reads wrap rows or throw ArrayIndexOutOfBoundsException.
                dstix = (y * dstStride) + dx1;
                // Need to cater for which part of the mask is being used.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    int dv = dstRawStorage[dstix]; // BGR
                                             // Masking channel
                    int mv = maskRawStorage[maskix];

                    // Red is in the low byte, green in bits 8-15 and blue in bits 16-23.
                    fbR = 255 - (mv & 0x000000FF);
                    fbG = 255 - ((mv >>> 8) & 0x000000FF);
                    fbB = 255 - ((mv >>> 16) & 0x000000FF);

                    // Compose the result
                    int dr = (((sv & 0x000000FF) * (255 - fbR)) + ((dv & 0x000000FF) * fbR) + 127) / 255;
                    // Adding 127 rounds to nearest. Example: src 200, dst 100, mask 128 gives
                    // 38427 / 255 = 150.
                    if (dr > 255)
                    {
                        dr = 255;
                    }
                    int dg = ((((sv >>> 8) & 0x000000FF) * (255 - fbG)) + (((dv >>> 8) & 0x000000FF) * fbG) + 127) / 255;
                    if (dg > 255)
                    {
                        dg = 255;
                    }
                    int db = ((((sv >>> 16) & 0x000000FF) * (255 - fbB)) + (((dv >>> 16) & 0x000000FF) * fbB) + 127)
                            / 255;
                    if (db > 255)
                    {
                        db = 255;
                    }
                    // Bits 24-31 are always written as zero.
                    dstRawStorage[dstix] = (db << 16)
                            | (dg << 8)
                            | dr;
                } // for x
            } // for y
        } // for box
    } // compose

}
