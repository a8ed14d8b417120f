/*
 * Multiplies each clipped destination pixel of a B8G8R8 surface, channel by channel, by a
 * component-alpha mask, and never reads the source picture. compose gets the destination's int
 * storage and stride and takes a snapshot of the mask. It falls back to the drawable's extents
 * when no clip is given, then walks each clip box row by row and rewrites pixels in place.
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

public class ComposeConjointInReverse implements IComposer
//========================================================
{
    private final BufferedImage maskImage;

    // Creation
    // --------

    public ComposeConjointInReverse(BufferedImage maskImage)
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

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData returns a copy of the whole image, so reads come from a snapshot; the cast needs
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
                // each clip box must lie inside the mask placed there, or the index leaves the
                // array or wraps into another mask row.
                dstix = (y * dstStride) + dx1;
                // Need to cater for which part of the mask is being used.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    int dv = dstRawStorage[dstix]; // BGR
                                             // Masking channel
                    int mv = maskRawStorage[maskix];

                    // Calculate fb, based on operation type.
                    int fbDiv = 255;
                    // With fbDiv 255, 255 * m / 255 is exactly m for any mask channel m in 0..255.
                    // fb therefore equals the mask channel, and the 255 clamps keep it in range.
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

                    // Compose the result : Ad * fb
                    int dr = (((dv & 0x000000FF) * fbR) + 127) / 255;
                    // Rounding adds 127 before dividing: destination 100 with mask 51 gives (5100
                    // + 127) / 255 = 20.
                    int dg = ((((dv >>> 8) & 0x000000FF) * fbG) + 127) / 255;
                    int db = ((((dv >>> 16) & 0x000000FF) * fbB) + 127) / 255;
                    // Red goes to bits 0-7, green 8-15 and blue 16-23; bits 24-31 of the stored
                    // pixel become zero.
                    dstRawStorage[dstix] = (db << 16)
                            | (dg << 8)
                            | dr;
                } // for x
            } // for y
        } // for box
    } // compose

}
