/*
 * Composites a single source pixel onto a 24-bit RGB destination through a per-channel RGB mask,
 * one pixel at a time. compose gets the destination int array and its stride from the destination
 * drawable's buffer. It takes the first int of the source's storage as the colour and reads the
 * mask image held since construction. It then walks each box of the clip region row by row,
 * keeping a destination index and a mask index in step, and writes each blended pixel back in
 * place.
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
 * Composites one source colour onto an RGB destination through a per-channel mask. Each channel
 * becomes (src × mask channel + dst × (255 − src alpha × mask channel / 255)) / 255, rounded and
 * capped at 255.
 */
public class ComposeAtop implements IComposer {
    /**
     * Set once by the constructor and read again on each compose call. Bits 16–23, 8–15 and 0–7 of
     * each mask int give the red, green and blue coverage.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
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
        // Only element 0 is read, so one colour, with its alpha in bits 24–31, is applied to every
        // pixel.
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        final int maskStride = this.maskImage.getWidth();

        final Region clipToUse;
        // A null clip composites the whole drawable extents.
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
                // Destination (dstX, dstY) lines up with mask (0, 0), so dstX 10 and dx1 12 start
                // the row at mask column 2.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Multiplying before dividing keeps precision: source alpha 128 and mask 255
                    // give 32640 / 255 = 128, so fbR = 127.
                    final int fbR = 255 - (sv >>> 24) * ((mv >>> 16) & 0xFF) / 255;
                    final int fbG = 255 - (sv >>> 24) * ((mv >>> 8) & 0xFF) / 255;
                    final int fbB = 255 - (sv >>> 24) * (mv & 0xFF) / 255;

                    // The source is weighted by the mask channel. For example, src 200, dst 200
                    // and mask 0 give (0 + 51000 + 127) / 255 = 200. The cap keeps each channel
                    // within 8 bits.
                    int dr = (((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    // The cap is reached when the alpha is below the colour value: alpha 0, src
                    // 200, mask 255 and dst 200 give fb 255 and 102127 / 255 = 400, which is
                    // stored as 255.
                    if (dr > 255) {
                        dr = 255;
                    }

                    int dg = (((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    int db = ((mv & 0xFF) * (sv & 0xFF) + (dv & 0xFF) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // Bits 24–31 are written as zero.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
