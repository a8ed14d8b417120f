/*
 * Fills a 24-bit RGB destination with a one-pixel source colour modulated by a per-channel mask.
 * compose takes the destination int array and stride from the destination buffer, the colour from
 * element 0 of the source storage, and mask pixels from the image given at construction. It visits
 * each box of the clip, or of the drawable extents when the clip is null, row by row, advancing
 * the destination and mask indices together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Writes the source colour scaled per channel by the mask and fa. The old destination value is not
 * read, so every clipped pixel is overwritten.
 */
public class ComposeConjointIn implements IComposer {
    /**
     * Must be backed by a DataBufferInt; its width is used as the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface,
                        final int srcX, final int srcY, final int dstX, final int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the colour bits are used below; the alpha in bits 24–31 does not enter the result.
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        final int maskStride = this.maskImage.getWidth();

        final Region clipToUse;
        if (dstClipOnSurface == null) {
            clipToUse = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        } else {
            clipToUse = dstClipOnSurface;
        }

        for (final Box box : clipToUse) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask (0, 0) lines up with destination (dstX, dstY), so dstX 10 and dx1 12 start
                // at mask column 2.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final int mv = maskRawStorage[maskix];

                    final int faDivR = ((mv >>> 16) & 0xFF);
                    final int faDivG = ((mv >>> 8) & 0xFF);
                    final int faDivB = (mv & 0xFF);

                    // For mask 1 to 255, 65025 / mask is at least 255, and zero takes
                    // Integer.MAX_VALUE rather than dividing, so the caps leave fa at 255 for
                    // every mask value.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;

                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    // Example: src 100 under mask 255 with fa 255 gives (25500 + 127) / 255 = 100,
                    // so the source channel passes through scaled only by the mask.
                    int dr = ((((sv >>> 16) & 0xFF) * faDivR + 127) / 255 * faR + 127) / 255;
                    // The source is rounded twice: src 200 under mask 128 gives 25727 / 255 = 100,
                    // then (25500 + 127) / 255 = 100.
                    int dg = ((((sv >>> 8) & 0xFF) * faDivG + 127) / 255 * faG + 127) / 255;
                    int db = (((sv & 0xFF) * faDivB + 127) / 255 * faB + 127) / 255;

                    // Bits 24–31 are written as zero.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
