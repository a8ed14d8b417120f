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
 * Per-channel blend of the single source pixel and the destination through the mask: (src * fA +
 * dst * fB + 127) / 255, clamped to 255.
 */
public class ComposeConjointAtop implements IComposer
//===================================================
{
    private final BufferedImage maskImage;

    // Creation
    // --------

    public ComposeConjointAtop(BufferedImage maskImage)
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

        // The mask must be DataBufferInt-backed, or the cast throws. Its width is the row stride,
        // and getData() copies the raster per call.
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
        int fbR, fbG, fbB;
        for (Box box: dstClipOnSurface)
        {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                // The mask origin is at dstX, dstY. Example: dstX 10, dstY 5, width 100, pixel
                // (12,7) reads index 202. Boxes outside the mask area wrap rows or throw
                // ArrayIndexOutOfBoundsException.
                dstix = (y * dstStride) + dx1;
                // Need to cater for which part of the mask is being used.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    int dv = dstRawStorage[dstix]; // BGR
                                             // Masking channel
                    int mv = maskRawStorage[maskix];

                    // Calculate fA, and then clamp to 255
                    // fA = 255 / (Ac)
                    faDivR = mv & 0x000000FF;
                    faDivG = (mv >>> 8) & 0x000000FF;
                    faDivB = (mv >>> 16) & 0x000000FF;

                    // Integer.MAX_VALUE stands in for Ac 0 so the division cannot throw
                    // ArithmeticException. Because Ac is at most 255, 65025 / Ac is at least 255
                    // (Ac 255 gives 255, Ac 128 gives 508). After the clamp, fA is therefore 255
                    // for every mask value.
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
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    // Calculate fb, based on operation type.
                    // fb = 1 - min(Ac/As, 1)
                    int fbDiv = 255;
                    // With fbDiv 255, (255 * Ac) / 255 equals Ac exactly, so fb becomes 255 - Ac.
                    // Example: Ac 64 gives fb 191.
                    fbR = (255 * (mv & 0x000000FF)) / fbDiv;
                    fbG = (255 * ((mv >>> 8) & 0x000000FF)) / fbDiv;
                    fbB = (255 * ((mv >>> 16) & 0x000000FF)) / fbDiv;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Compose the result
                    int dr = (((sv & 0x000000FF) * faR) + ((dv & 0x000000FF) * fbR) + 127) / 255;
                    // With fA weighted by the mask, fA and fb add up to 255, so the clamp only
                    // guards the sum. The largest intermediate value, 65152, fits easily in an int.
                    if (dr > 255)
                    {
                        dr = 255;
                    }
                    int dg = ((((sv >>> 8) & 0x000000FF) * faG) + (((dv >>> 8) & 0x000000FF) * fbG) + 127) / 255;
                    if (dg > 255)
                    {
                        dg = 255;
                    }
                    int db = ((((sv >>> 16) & 0x000000FF) * faB) + (((dv >>> 16) & 0x000000FF) * fbB) + 127)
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
