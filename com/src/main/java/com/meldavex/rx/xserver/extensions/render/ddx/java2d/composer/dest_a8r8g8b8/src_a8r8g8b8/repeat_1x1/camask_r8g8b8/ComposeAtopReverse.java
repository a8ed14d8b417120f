/*
 * Blends one constant source colour, read from the first source element, through a per-channel
 * mask into an int-packed ARGB surface, in place. The weighting leans toward the destination.
 * compose gathers the destination array and stride and the mask's int data, and substitutes the
 * drawable's full extents when the clip is null. It then visits each clip box row by row,
 * advancing the destination and mask indices together and writing each blended pixel back before
 * moving on.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Blends one fixed source pixel, weighted by the mask and by one minus destination alpha. The
 * destination is weighted per channel by source alpha times the mask value, and its alpha by the
 * source alpha.
 */
public class ComposeAtopReverse implements IComposer {
    /**
     * Per-channel weights live in bits 16-23, 8-15 and 0-7, and the top byte is ignored. The
     * mask's origin is aligned with (dstX, dstY) on the surface.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY,
                        int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The whole area uses this single source pixel.
        int sv = srcRawStorage[0];


        // Needs an int-backed image, or the cast fails. Rows are stepped by the image width below,
        // so they are treated as packed.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are surface coordinates minus (dstX, dstY), so the clip must
                // stay inside the placed mask or the index leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // An opaque destination (alpha 255) makes this 0, so the source adds nothing
                    // and only the weighted destination remains.
                    final int fa = 255 - (dv >>> 24);
                    // Alpha becomes destination alpha times source alpha plus source alpha times
                    // the destination's complement: source 255 over destination 100 gives 255.
                    final int fbA = sv >>> 24;

                    // Rounded product of source alpha and mask over 255: with source alpha 255, a
                    // mask channel of 0 gives 0 and clears that destination channel, while 255
                    // keeps it whole.
                    final int fbR = ((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255;
                    final int fbG = ((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255;
                    final int fbB = ((sv >>> 24) * (mv & 0xff) + 127) / 255;

                    int da = (((sv >>> 24) * fa + (dv >>> 24) * fbA + 127) / 255);
                    if (da > 255) {
                        da = 255;
                    }
                    // Source red 200 under mask red 255 stays 200. Over destination alpha 255, fa
                    // is 0, so with fbR 255 a destination red of 80 gives (20400+127)/255 = 80.
                    int dr = (((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * fa + ((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = (((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * fa + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = ((((sv & 0xff) * (mv & 0xff) + 127) / 255) * fa + (dv & 0xff) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // The pixel is written back in place, and both indices then move one pixel
                    // right.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
