/*
 * Writes into a b8g8r8 surface a per-channel blend of a repeated single source pixel and the
 * existing destination, weighted through a component-alpha mask. The source factor comes out 0 for
 * every mask value. The destination factor is 255 minus the source alpha times the mask channel
 * over 255. Each channel is therefore the old value scaled down by the mask-weighted source alpha,
 * and only the source's alpha affects the result. Clip boxes, or the drawable's extents when no
 * clip is given, are walked row by row with the mask aligned to (dstX, dstY).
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

public class ComposeConjointXor implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Single pixel has no stride
        int sv = srcRawStorage[0];

        // The mask must be backed by a DataBufferInt, or this cast throws a ClassCastException;
        // its width serves as the row length.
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
                // A destination pixel at (x, y) reads mask entry (y - dstY) * maskStride + (x -
                // dstX). Boxes must stay inside the mask's area, or the index runs out of range.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Source factor per channel
                    int faDivR = mv >>> 16 & 0xff;
                    int faDivG = mv >>> 8 & 0xff;
                    int faDivB = mv & 0xff;
                    // A mask of 0 gives MAX_VALUE, 1 to 254 give at least 256, and 255 gives
                    // exactly 255. The next lines map each of these to 0, so the source term below
                    // is always 0.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 65025 / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 65025 / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 65025 / faDivB;

                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    // Destination factor per channel
                    int fbDiv = 255;
                    // Source alpha times m over 255, so each destination factor is 255 minus that
                    // product. For example, an opaque source and mask 64 give 191.
                    int fbR = (sv >>> 24 & 0xff) * (mv >>> 16 & 0xff) / fbDiv;
                    int fbG = (sv >>> 24 & 0xff) * (mv >>> 8 & 0xff) / fbDiv;
                    int fbB = (sv >>> 24 & 0xff) * (mv & 0xff) / fbDiv;

                    // The product is at most 255 * 255 / 255 = 255, so the factor stays in 0..255
                    // and the zero branch is not taken.
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // Destination is b8g8r8, so red is in the low byte
                    int dr = ((sv >>> 16 & 0xff) * faR + (dv & 0xff) * fbR + 127) / 255;
                    // For example, an opaque source, mask 64 and destination red 200 give factor
                    // 191, then (0 + 38200 + 127) / 255 = 150. The result never exceeds the old
                    // channel, so this clamp does not fire.
                    if (dr > 255)
                        dr = 255;
                    int dg = ((sv >>> 8 & 0xff) * faG + (dv >>> 8 & 0xff) * fbG + 127) / 255;
                    if (dg > 255)
                        dg = 255;
                    int db = ((sv & 0xff) * faB + (dv >>> 16 & 0xff) * fbB + 127) / 255;
                    if (db > 255)
                        db = 255;

                    // Only 24 bits are assembled, so the destination's top byte is written as 0.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
