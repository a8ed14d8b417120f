/*
 * Blends one fixed source pixel with each clipped pixel of a B8G8R8 destination, using per-channel
 * factors derived from a component-alpha mask. compose gets the destination's int storage, reads
 * the source once, takes a snapshot of the mask and falls back to the drawable's extents when no
 * clip is given. It then walks every clip box row by row. For each pixel it derives fA and fb from
 * the mask channels, then overwrites the pixel in place with the rounded sum.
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

public class ComposeConjointAtopReverse implements IComposer
//==========================================================
{
    private final BufferedImage maskImage;

    // Creation
    // --------

    public ComposeConjointAtopReverse(BufferedImage maskImage)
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
        // Only element 0 of the source storage is read, so the source behaves as one colour
        // repeated everywhere; srcX and srcY play no part.
        int sv = srcRawStorage[0]; // BBGGRR

        // getData returns a copy of the image, so the mask is read from a snapshot; the cast needs
        // an int-backed mask image.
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
                // Boxes are half-open. Mask pixel (0,0) lines up with destination (dstX, dstY), so
                // every clip box must fall inside the mask placed there, or the index leaves the
                // array or wraps rows.
                dstix = (y * dstStride) + dx1;
                // Need to cater for which part of the mask is being used.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    int dv = dstRawStorage[dstix]; // BGR
                                             // Masking channel
                    int mv = maskRawStorage[maskix];

                    // Calculate fA, and then invert it
                    // fA = 1 - min(255 / (Ac), 1)
                    faDivR = mv & 0x000000FF;
                    faDivG = (mv >>> 8) & 0x000000FF;
                    faDivB = (mv >>> 16) & 0x000000FF;

                    // A zero mask channel takes MAX_VALUE instead of dividing by zero, which the
                    // next step turns into 0.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR; // 255 * 255 / Ac
                    faG = faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB;
                    // Results above 255 become 0, otherwise 255 minus the value. Examples: mask 0
                    // gives MAX_VALUE, so 0; mask 128 gives 65025 / 128 = 508, so 0; mask 255
                    // gives 255, and 255 - 255 = 0.
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    // Calculate fb, based on operation type.
                    // fb = min(Ac/As, 1)
                    int fbDiv = 255;
                    // For a mask channel m in 0..255, 255 * m / 255 is exactly m, so fb equals the
                    // mask channel.
                    fbR = (255 * (mv & 0x000000FF)) / fbDiv;
                    fbG = (255 * ((mv >>> 8) & 0x000000FF)) / fbDiv;
                    fbB = (255 * ((mv >>> 16) & 0x000000FF)) / fbDiv;
                    if (fbR > 255)
                    {
                        fbR = 255;
                    }
                    if (fbG > 255)
                    {
                        fbG = 255;
                    }
                    if (fbB > 255)
                    {
                        fbB = 255;
                    }

                    // Compose the result
                    int dr = (((sv & 0x000000FF) * faR) + ((dv & 0x000000FF) * fbR) + 127) / 255;
                    // Adding 127 rounds to nearest. Example: source factor 0, destination 200 and
                    // mask 128 give (0 + 25600 + 127) / 255 = 100.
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
                    // Channels are packed back with red in bits 0-7, green 8-15 and blue 16-23;
                    // bits 24-31 become zero.
                    dstRawStorage[dstix] = (db << 16)
                            | (dg << 8)
                            | dr;
                } // for x
            } // for y
        } // for box
    } // compose

}
