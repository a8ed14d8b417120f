/*
 * Composites a one-bit source over a 32-bit destination surface in place, inside a clip region,
 * using a per-channel mask image fixed at construction. compose reads one bit from the first word
 * of the source buffer, then walks each clip box row by row with destination and mask indices in
 * step. For each pixel it forms destination factors from that bit and the mask bytes. It adds a
 * full-alpha source term to the alpha channel and scales each colour channel by its factor, while
 * the source adds no colour.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * Composes with repeatable source pictures
 */
public class ComposeOver implements IComposer {
    /**
     * Mask sampled at destination coordinates offset by (dstX, dstY); it must be int-backed, with
     * rows exactly width ints long.
     */
    private final BufferedImage maskImage;

    public ComposeOver(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * The source contributes alpha only. Covered pixels end fully opaque in alpha where the source
     * bit is set and keep their alpha where it is clear, while colour channels are scaled down by
     * 255 minus sv times the mask.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // sv is 0 or 1, taken from the top bit of the first source word only, so one value covers
        // the whole area.
        final int sv = srcRawStorage[0] >>> 31;

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region clipRegion = dstClipOnSurface;
        if(clipRegion==null) {
            // A null clip means the whole drawable extent is rewritten.
            clipRegion = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : clipRegion) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2 ; y++) {
                int dstix  = y * dstStride + dx1;
                // The mask row follows from y minus dstY and the column from dx1 minus dstX, and
                // both indices then step by one per pixel.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // Get the original pixel value.
                    final int dv = dstRawStorage  [dstix];
                    final int mv = maskRawStorage [maskix];


                    // Calculate fb.
                    final int fbDivR = mv & 0xFF;
                    final int fbDivG = (mv >>> 8) & 0xFF;
                    final int fbDivB = (mv >>> 16) & 0xFF;


                    final int fbA = 255 - 255 * sv;
                    final int fbR = 255 - sv * fbDivR;
                    final int fbG = 255 - sv * fbDivG;
                    final int fbB = 255 - sv * fbDivB;

                    // Masking the destination pixel.
                    int da = ((255 * (255 * sv)) + ((dv >>> 24) * fbA) + 127) / 255;
                    // Keeps alpha within one byte before it is shifted into bits 24 to 31.
                    if(da>255) { da = 255; }
                    // Example: red 90 with mask low byte 255 and sv 1 gives factor 0 and red 0,
                    // while mask byte 0 leaves 90.
                    final int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    final int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    final int db = ((dv & 0xFF) * fbB + 127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                }
            }
        }

    }

}
