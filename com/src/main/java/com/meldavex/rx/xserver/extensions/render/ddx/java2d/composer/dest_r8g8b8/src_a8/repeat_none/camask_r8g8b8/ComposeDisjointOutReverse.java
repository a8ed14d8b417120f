/*
 * Darkens destination pixels using a per-channel coverage built from an 8-bit source alpha and an
 * RGB mask. compose finds the destination int array and stride, treats a null clip as the
 * drawable's extents, and folds a negative source offset into the destination origin. For every
 * pixel of each clip box clamped to the placed source rectangle, it reads the alpha byte and the
 * mask word and scales the mask by the alpha. It then uses the complement to weight each
 * destination channel and stores the packed result in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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
 * Scales each destination RGB channel by 255 minus the source alpha times the matching mask
 * channel. Source pixels are read only for their alpha; the source size only bounds the area.
 */
public class ComposeDisjointOutReverse implements IComposer {
    /**
     * Read as packed RGB ints, one per pixel, with the image width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            final Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Keeps source indexing non-negative: srcY -2 with dstY 5 becomes srcY 0 and dstY 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Offset from source to destination coordinates; the source byte for destination x is at x
        // - toDestX.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // After clamping, a box lying outside the placed source area has x1 >= x2 or y1 >= y2
            // and is skipped by the loops.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are destination coordinates minus dstX/dstY, so the mask origin
                // follows the adjusted destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // Each channel becomes round(sa * m / 255); sa 128 with mask red 255 gives
                    // (32640 + 127) / 255 = 128.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    final int fbDiv = 255;
                    // Since 255 * n / 255 is exactly n, fb is 255 minus the scaled channel, so red
                    // 128 gives 127; with 8-bit inputs fb lies in 0..255.
                    int fbR = (255 * (255 - (mv >>> 16 & 0xff))) / fbDiv;
                    int fbG = (255 * (255 - (mv >>> 8 & 0xff))) / fbDiv;
                    int fbB = (255 * (255 - (mv & 0xff))) / fbDiv;

                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Rounded product over 255: destination red 200 with fbR 127 gives (25400 +
                    // 127) / 255 = 100.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 0xff;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
                    int db = ((dv & 0xff) * fbB + 0x7f) / 0xff;

                    // The word is rebuilt from three channels only, so the top byte of the stored
                    // pixel is zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
