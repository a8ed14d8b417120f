/*
 * Blends a b8g8r8 destination over a repeated single source pixel through a per-channel mask. The
 * source factor uses the same mask formula as the conjoint Out composer and is 0 for every mask
 * value. The destination factor is a fixed 255, so each channel keeps its old value and only the
 * top byte is rewritten as 0. Clip boxes, or the drawable's extents when no clip is given, are
 * walked row by row with the mask aligned to (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination storage is taken as one int per pixel; dstStride is the row length in ints.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Single pixel has no stride
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            // If no clip, use the entire destination as the region
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                // Each row starts at y * dstStride + dx1. The loop bounds treat x2 and y2 of each
                // box as exclusive.
                int dstix = y * dstStride + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Per-channel source factor from the component-alpha mask; the destination has no alpha
                    int faDivR = mv >>> 16 & 0xff;
                    int faDivG = mv >>> 8 & 0xff;
                    int faDivB = mv & 0xff;
                    // A mask of 255 gives 65025 / 255 = 255, so the factor is 255 - 255 = 0. Any
                    // smaller mask gives a quotient above 255, or MAX_VALUE for 0, which also maps
                    // to 0.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 65025 / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 65025 / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 65025 / faDivB;

                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    // Destination is b8g8r8, so red is in the low byte
                    int dr = ((sv >>> 16 & 0xff) * faR + 255 * (dv & 0xff) + 127) / 255;
                    // For example, destination red 200 gives (0 + 51000 + 127) / 255 = 200. The
                    // added 127 is below 255, so the value never grows and this clamp does not
                    // fire for 8-bit channels.
                    if (dr > 255)
                        dr = 255;
                    int dg = ((sv >>> 8 & 0xff) * faG + 255 * (dv >>> 8 & 0xff) + 127) / 255;
                    if (dg > 255)
                        dg = 255;
                    int db = ((sv & 0xff) * faB + 255 * (dv >>> 16 & 0xff) + 127) / 255;
                    if (db > 255)
                        db = 255;

                    // Only 24 bits are assembled, so any top byte in the destination word is
                    // cleared while the three channels keep their values.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
