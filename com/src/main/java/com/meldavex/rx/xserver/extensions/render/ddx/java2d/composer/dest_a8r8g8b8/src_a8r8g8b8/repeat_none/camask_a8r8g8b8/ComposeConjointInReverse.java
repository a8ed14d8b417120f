/*
 * Scales each destination pixel in place, channel by channel, by a factor of 255 times the mask
 * channel over destination alpha, capped at 255. compose still shifts the origins for a negative
 * source offset and narrows each destination clip box to the source's extent. As a result, the
 * source picture decides which pixels change even though its pixel values play no part. The
 * destination and mask indices advance together along each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * ATTENTION NOTE: THIS IS DIFFERENT TO THE CONJOINT AS THE SOURCE IMAGE IS NOT USED. ONLY THE MASK
 */
public class ComposeConjointInReverse implements IComposer {

    /**
     * The mask is read as packed ints with its width as the row stride, and it is indexed from the
     * adjusted destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // getData returns a copy of the mask raster, and the cast needs a mask backed by a
        // DataBufferInt.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // With no clip, the whole destination drawable is a candidate.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Need translation if repeat = None
        if (srcX < 0) {
            // The shift moves the mask lookup and the first destination column together: srcX =
            // -4, dstX = 6 becomes srcX = 0, dstX = 10.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {

            dstY -= srcY;
            srcY = 0;
        }
        // Only the source's size and translation are read here, to bound the area that gets
        // written.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Process each box
        // ----------------------
        for (final Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip to the source bounds
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {

                // No source index is kept because no source pixel is read.
                int dstix = (y * dstStride + dx1);
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++) {

                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Calculate fb components
                    int fbDiv = dv >>> 24;
                    // Example: mask 100 over destination alpha 200 gives 127, and mask 200 gives
                    // 255 after the cap. Destination alpha 0 gives Integer.MAX_VALUE, capped to
                    // 255, so that pixel's colour channels stay as they were and its alpha stays
                    // 0.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * ((mv >>> 16) & 0xff) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * ((mv >>> 8) & 0xff) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv & 0xff) / fbDiv;
                    if (fbA > 0xff) {
                        fbA = 0xff;
                    }
                    if (fbR > 0xff) {
                        fbR = 0xff;
                    }
                    if (fbG > 0xff) {
                        fbG = 0xff;
                    }
                    if (fbB > 0xff) {
                        fbB = 0xff;
                    }

                    // modulate by the alpha
                    final int da = ((dv >>> 24) * fbA + 127) / 255;
                    final int dr = ((((dv >>> 16) & 0xff)) * fbR + 127) / 255;
                    final int dg = ((((dv >>> 8) & 0xff)) * fbG + 127) / 255;
                    final int db = ((((dv) & 0xff)) * fbB + 127) / 255;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
