/*
 * Writes the Render conjoint Out result of a repeated single source pixel into a b8g8r8 surface
 * through a per-channel mask. The destination has no alpha, so the source factor comes out 0 for
 * every mask value and every covered pixel is stored as 0. The clip boxes are walked row by row,
 * or the drawable's extents when no clip is given, with the mask aligned to (dstX, dstY).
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

public class ComposeConjointOut implements IComposer
{
    /**
     * The mask must be backed by a DataBufferInt, or the cast in compose throws a
     * ClassCastException.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination storage is one int per pixel, with dstStride ints per row.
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
                int dstix = y * dstStride + dx1;
                // The mask's origin sits at (dstX, dstY), so the pixel at (x, y) reads mask entry
                // (y - dstY) * maskStride + (x - dstX). Boxes must lie inside the area the mask
                // covers, or the index runs out of range.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    int mv = maskRawStorage[maskix];

                    // Per-channel source factor from the component-alpha mask; the destination has no alpha
                    int faDivR = mv >>> 16 & 0xff;
                    int faDivG = mv >>> 8 & 0xff;
                    int faDivB = mv & 0xff;
                    // A mask of 0 gives MAX_VALUE, 1 to 254 give 256 or more, and 255 gives
                    // exactly 255. The next step turns each of these into a factor of 0.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 65025 / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 65025 / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 65025 / faDivB;

                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    // Destination is b8g8r8, so red goes into the low byte
                    int dr = ((sv >>> 16 & 0xff) * faR + 127) / 255;
                    int dg = ((sv >>> 8 & 0xff) * faG + 127) / 255;
                    int db = ((sv & 0xff) * faB + 127) / 255;

                    // With a zero factor each channel is (0 + 127) / 255 = 0. Only 24 bits are
                    // assembled, so the whole stored word is 0.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
