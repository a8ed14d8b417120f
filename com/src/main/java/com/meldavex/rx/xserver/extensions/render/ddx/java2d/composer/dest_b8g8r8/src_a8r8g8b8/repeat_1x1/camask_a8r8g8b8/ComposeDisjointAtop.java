/*
 * Blends a repeated single source pixel onto a b8g8r8 surface through a per-channel mask, over
 * each clip box or the drawable's extents when no clip is given. For each channel, the source
 * colour is first scaled by the mask channel with rounding. It is then weighted by a source factor
 * of 255 where that mask channel is non-zero and 0 where it is zero. The destination is weighted
 * by 255 minus the source alpha times the mask channel over 255. The two are summed with rounding,
 * clamped to 255 and written back with the top byte cleared.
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

public class ComposeDisjointAtop implements IComposer
{
    /**
     * The mask must be backed by a DataBufferInt, because compose casts its data buffer to one.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage)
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
                // The mask's origin is at (dstX, dstY), so each box must lie inside the mask's
                // area or the index runs out of range.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Source factor per channel
                    int faDivR = mv >>> 16 & 0xff;
                    int faDivG = mv >>> 8 & 0xff;
                    int faDivB = mv & 0xff;
                    // 0 / m is 0 for any non-zero mask, so the next step gives a factor of 255. A
                    // zero mask takes MAX_VALUE and ends up 0, which drops the source term for
                    // that channel.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB;

                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    // Destination factor per channel
                    int fbDiv = 255;
                    // The factor is 255 - sa * m / 255, in 0..255 for 8-bit channels, so the clamps
                    // below never fire.
                    int fbR = 255 * (255 - (sv >>> 24 & 0xff) * (mv >>> 16 & 0xff) / 255) / 255;
                    int fbG = 255 * (255 - (sv >>> 24 & 0xff) * (mv >>> 8 & 0xff) / 255) / 255;
                    int fbB = 255 * (255 - (sv >>> 24 & 0xff) * (mv & 0xff) / 255) / 255;

                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;

                    // Destination is b8g8r8, so red is in the low byte
                    int dr = (((sv >>> 16 & 0xff) * faDivR + 127) / 255 * faR + (dv & 0xff) * fbR + 127) / 255;
                    // The source is first scaled by the mask. Mask 128 under an opaque source gives
                    // source factor 255 and destination factor 127. Source 255 and destination 255
                    // then give (32640 + 32385 + 127) / 255 = 255. Mask 0 leaves the destination
                    // unchanged.
                    if (dr > 255)
                        dr = 255;
                    int dg = (((sv >>> 8 & 0xff) * faDivG + 127) / 255 * faG + (dv >>> 8 & 0xff) * fbG + 127) / 255;
                    // This clamp can fire when a source channel exceeds its alpha. With source
                    // alpha 0, source green 255, mask 255 and destination green 255, both factors
                    // are 255 and the scaled source is 255, so (65025 + 65025 + 127) / 255 = 510,
                    // which is cut to 255.
                    if (dg > 255)
                        dg = 255;
                    int db = (((sv & 0xff) * faDivB + 127) / 255 * faB + (dv >>> 16 & 0xff) * fbB + 127) / 255;
                    if (db > 255)
                        db = 255;

                    // The top byte of the stored word is always 0, since only 24 bits are
                    // assembled.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
