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
 * Writes the single source pixel, scaled per channel by the mask and by fA, over every clipped
 * destination pixel. The destination pixel is never read.
 */
public class ComposeConjointIn implements IComposer
//=================================================
{
    private final BufferedImage maskImage;

    // Creation
    // --------

    public ComposeConjointIn(BufferedImage maskImage)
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

        // The mask must be DataBufferInt-backed, with its width as the row stride. getData()
        // copies the raster on each call.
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
        int faR, faG, faB;
        int faDivR, faDivG, faDivB;
        for (Box box: dstClipOnSurface)
        {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                // The mask origin is at dstX, dstY. Example: dstX 10, dstY 5, width 100, pixel
                // (12,7) reads index 202. Boxes must stay inside the mask area.
                dstix = (y * dstStride) + dx1;
                // Need to cater for which part of the mask is being used.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    // Masking channel
                    int mv = maskRawStorage[maskix];

                    // Calculate fA, and then clamp to 255
                    // fA = 255 / (Ac)
                    faDivR = mv & 0x000000FF;
                    faDivG = (mv >>> 8) & 0x000000FF;
                    faDivB = (mv >>> 16) & 0x000000FF;

                    // Integer.MAX_VALUE replaces the quotient for Ac 0 so the division cannot
                    // throw. Since Ac is at most 255, 65025 / Ac is at least 255 (Ac 128 gives
                    // 508). After the clamp, fA is 255 for every mask value.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR; // 255 * 255 / Ac
                    faG = faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB;
                    if (faR > 255)
                    {
                        faR = 255;
                    }
                    if (faG > 255)
                    {
                        faG = 255;
                    }
                    if (faB > 255)
                    {
                        faB = 255;
                    }

                    // Compose the result
                    int dr = (((((sv & 0x000000FF) * faDivR) + 127) / 255 * faR) + 127) / 255;
                    int dg = ((((((sv >>> 8) & 0x000000FF) * faDivG) + 127) / 255 * faG) + 127) / 255;
                    int db = ((((((sv >>> 16) & 0x000000FF) * faDivB) + 127) / 255 * faB) + 127) / 255;
                    // With fA 255, (s * 255 + 127) / 255 equals s for any s in 0..255 (for
                    // example, 200 gives 51127 / 255 = 200). Each pixel therefore gets the source
                    // colour scaled per channel by the mask, with bits 24-31 zeroed.
                    dstRawStorage[dstix] = (db << 16)
                            | (dg << 8)
                            | dr;
                } // for x
            } // for y
        } // for box
    } // compose

}
