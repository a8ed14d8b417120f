/*
 * Composes one source pixel and a per-channel mask onto the destination clip, updating the
 * destination's int pixel buffer in place. compose reads the first source pixel once and walks the
 * clip region box by box and row by row. It pairs each destination pixel with the mask pixel at
 * its offset from (dstX, dstY). Per channel the result is the source times a mask-derived factor
 * plus the destination at full weight, divided by 255 with rounding and clamped to 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
    /**
     * Mask with one 8-bit component per colour channel in each int. It must be backed by a
     * DataBufferInt and cover every clipped pixel after the (dstX, dstY) offset, or compose
     * throws.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
            final int srcX, final int srcY, final int dstX, final int dstY)
    {
        // Using DDX Layer, so that we can get the underlying int buffer.
        // This will enable direct rendering to image via pixel buffer.
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only index 0 is read, so the source is one solid colour for every destination pixel.
        final int sv = srcRawStorage[0];

        // The mask pixels are read as b8g8r8: red in the low byte, blue in the third byte.
        final int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth(); // This is based on the width.

        int dr, dg, db, faR, faG, faB, faDivR, faDivG, faDivB, mv, dv;

        // A null clip means the whole drawable extent is composed.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface)
        {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1(); // inclusive
            final int dx2 = box.getX2();
            final int dy2 = box.getY2(); // exclusive

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are the destination position minus (dstX, dstY), so the mask's
                // top-left lines up with (dstX, dstY); e.g. dstX 4, dstY 0 and width 16 put pixel
                // (6, 1) at mask index 16 + 2 = 18.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    dv = dstRawStorage[dstix];

                    mv = maskRawStorage[maskix];
                    faDivR = mv & 0x000000FF;
                    // (m * 255 + 127) / 255 returns m for any byte m, so each faDiv equals its
                    // mask component.
                    faDivR = (faDivR * (255 - 0) + 127) / 255;

                    faDivG = (mv >>> 8) & 0x000000FF;
                    faDivG = (faDivG * (255 - 0) + 127) / 255;

                    faDivB = (mv >>> 16) & 0x000000FF;
                    faDivB = (faDivB * (255 - 0) + 127) / 255;

                    // A zero mask component yields Integer.MAX_VALUE, which clamps the factor to 0.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB;

                    // 65025 / m is at least 256 for m from 1 to 254 and exactly 255 for m 255, so
                    // each path gives factor 0; e.g. m 51 gives 1275 and then 0.
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    // With faR at 0 this reduces to (255 * d + 127) / 255, which returns d; e.g. d
                    // 200 gives 51127 / 255 = 200, so the clamp is not reached for byte inputs.
                    dr = (((sv >>> 16) & 0x000000FF) * faR + 255 * ((dv >>> 16) & 0x000000FF)+127) / 255;
                    if (dr > 255)
                    {
                        dr = 255;
                    }

                    dg = (((sv >>> 8) & 0x000000FF) * faG + 255 * ((dv >>> 8) & 0x000000FF)+127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    db = ((sv & 0x000000FF) * faB + 255 * (dv & 0x000000FF)+127) / 255;
                    if (db > 255)
                    {
                        db = 255;
                    }

                    // Only the low three bytes are packed, so the destination pixel's top byte is
                    // cleared while the colour channels keep their values.
                    dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
                }
            }
        }
    }
}
