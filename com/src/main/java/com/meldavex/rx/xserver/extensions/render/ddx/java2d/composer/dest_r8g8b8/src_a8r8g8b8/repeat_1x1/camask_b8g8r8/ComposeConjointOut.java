/*
 * Writes each pixel of the destination clip from one source pixel and a per-channel mask, straight
 * into the destination's int pixel buffer. compose reads the first source pixel once and walks the
 * clip region box by box and row by row. It pairs each destination pixel with the mask pixel at
 * its offset from (dstX, dstY). Each channel is the source value times a factor derived from the
 * matching mask component, and the destination's own pixels are never read.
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

public class ComposeConjointOut implements IComposer
{
    /**
     * Mask with one 8-bit component per colour channel in each int. Its raster must be backed by a
     * DataBufferInt or the cast in compose throws, and it must cover every clipped pixel after the
     * (dstX, dstY) offset or indexing leaves the array.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(final BufferedImage maskImage)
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
        // Only index 0 is read, so the source acts as one solid colour; its alpha byte is not used
        // here.
        final int sv = srcRawStorage[0];

        // The mask pixels are read as b8g8r8: red in the low byte, blue in the third byte.
        final int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth(); // This is based on the width.

        int dr, dg, db, faR, faG, faB, faDivR, faDivG, faDivB, mv;

        // With no clip given, the whole drawable extent is composed.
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
                // The mask row and column are the destination position minus (dstX, dstY), with a
                // stride of the mask width; e.g. dstX 10, dstY 5 and width 40 put pixel (12, 7) at
                // mask index 2 * 40 + 2 = 82.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    mv = maskRawStorage[maskix];

                    faDivR = mv & 0x000000FF;
                    // (m * 255 + 127) / 255 gives back m for any byte m, so faDivR is the mask
                    // component itself.
                    faDivR = (faDivR * (255 - 0) + 127) / 255;

                    faDivG = (mv >>> 8) & 0x000000FF;
                    faDivG = (faDivG * (255 - 0) + 127) / 255;

                    faDivB = (mv >>> 16) & 0x000000FF;
                    faDivB = (faDivB * (255 - 0) + 127) / 255;

                    // A zero mask component yields Integer.MAX_VALUE, which clamps the factor to 0.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB;

                    // 65025 / m is 256 or more for m from 1 to 254 and exactly 255 for m 255, so
                    // each path ends at factor 0; e.g. m 128 gives 508 and then 0.
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    // With the factor at 0 each channel becomes (s * 0 + 127) / 255 = 0.
                    dr = ((((sv >>> 16) & 0x000000FF) * faR)+127) / 255;

                    dg = ((((sv >>> 8) & 0x000000FF) * faG)+127)/255;

                    db = (((sv & 0x000000FF) * faB)+127)/255;

                    // Only bits 0 to 23 are set, so the top byte of the destination pixel is
                    // cleared too.
                    dstRawStorage[dstix] = ((dr << 16) | ( dg << 8 ) | db);
                }
            }
        }
    }
}
