/*
 * Scales the pixels of a 32-bit destination surface in place, inside a clip region. The scaling
 * uses one bit read from the first word of a source buffer and a per-channel mask image fixed at
 * construction. compose walks each clip box row by row, with a destination index and a mask index
 * advancing together. For each pixel it turns that bit and the mask bytes into per-channel factors
 * and multiplies the destination channels by them, so a clear bit leaves every pixel as it was.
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
public class ComposeOutReverse implements IComposer {
    /**
     * Mask read as packed ints, placed so its pixel (0,0) lines up with destination point (dstX,
     * dstY).
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Rewrites every destination pixel inside the clip. Only the 1-bit alpha of the single source
     * pixel is read, so the result depends on it, the destination and the mask.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination pixels are one int each with alpha in the top byte, and row y starts at y
        // times dstStride.
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Only the top bit of the first word is read, giving sv of 0 or 1 for every pixel alike.
        final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        // The cast needs the mask image to be backed by an int buffer, and mask rows are taken as
        // exactly width ints long.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region clipRegion = dstClipOnSurface;
        // With no clip, the whole drawable extent is rewritten.
        if(clipRegion==null) {
            clipRegion = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : clipRegion) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2 ; y++) {
                int dstix  = y * dstStride + dx1;
                // Mask coordinates are destination coordinates less (dstX, dstY), so clip boxes
                // must lie inside the mask or the index leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // Get the original pixel value.
                    final int dv = dstRawStorage  [dstix];
                    final int mv = maskRawStorage [maskix];


                    // Calculate fb.
                    final int fbDivR = mv & 0xFF;
                    final int fbDivG = (mv >>> 8) & 0xFF;
                    final int fbDivB = (mv >>> 16) & 0xFF;


                    // A set source bit clears destination alpha; a clear bit keeps it.
                    final int fbA = 255 - 255 * sv;
                    final int fbR = 255 - sv * fbDivR;
                    final int fbG = 255 - sv * fbDivG;
                    final int fbB = 255 - sv * fbDivB;

                    // Masking the destination pixel.
                    final int da = ((dv >>> 24) * fbA + 127) / 255;
                    final int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    final int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    final int db = ((dv & 0xFF) * fbB + 127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                }
            }
        }

    }

}
