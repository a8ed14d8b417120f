/*
 * Scales down the colour of an int-per-pixel destination through a per-channel mask image
 * multiplied by an 8-bit alpha source, with no source repeat. compose collects the three pixel
 * arrays and settles the clip region. It folds a negative source offset into the destination
 * offset and clamps each clip box to the source's translated extent. Each pixel in a clamped box
 * then gets every channel multiplied by 255 minus the alpha-weighted mask channel, divided by 255
 * with rounding.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_b8g8r8;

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
 * @see {@link IComposer}. Uses the {@link BufferedImage} as the component-alpha mask.
 * 
 */
public class ComposeOver implements IComposer {
    /**
     * Packed int mask, one pixel per destination pixel, with rows as wide as the image; it must be
     * int-backed or the DataBufferInt cast throws.
     */
    private final BufferedImage maskImage;

    /**
     * Only stores the reference; a null image fails later, when compose reads it.
     */
    public ComposeOver(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Each destination channel is scaled by the inverse of the matching mask channel times the
     * source alpha, rounded. The source picture supplies its size, translation and alpha.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        // destination info
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast fails unless the destination stores one int per pixel.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage(); // BGRX
        final int dstStride = surfaceBuffer.getStorageStride();

        // mask info
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The image width serves as row stride, so rows must have no padding.
        final int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        // One alpha byte per source pixel is required; rows are stepped by the stride.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // determine clipping region
        Region dstClipOnSurface2 = dstClipOnSurface;
        // A null clip means the full destination drawable extents.
        if (dstClipOnSurface2 == null) {
            dstClipOnSurface2 = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // adjust source x/y
        if (srcX < 0) {
            // Example: srcY -4 and dstY 7 become srcY 0 and dstY 11, so four destination rows are
            // skipped, and the mask origin moves down with them.
            dstX = dstX - srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        // determine src translation
        final Point srcTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // get src bounds
        final int srcExtentX2 = srcPicture.getDrawable().getWidth() + srcTranslation.x;
        // Source right and bottom limits on its surface, including the picture translation.
        final int srcExtentY2 = srcPicture.getDrawable().getHeight() + srcTranslation.y;

        // translate to destination
        final int toDestX = dstX - srcX;
        // After adding toDest, srcX and srcY hold the destination top-left corner of the drawn
        // area.
        final int toDestY = dstY - srcY;
        srcX += toDestX;
        srcY += toDestY;
        int dstX1p = srcX;

        // compose
        for (final Box box : dstClipOnSurface2) {
            int dstX1 = box.getX1();
            int dstY1 = box.getY1();
            int dstX2 = box.getX2();
            int dstY2 = box.getY2();
            // Clamping to the source area: with srcY 0, dstY 5, height 30 and no translation,
            // toDestY is 5 and rows run from 5 to 34; an empty result skips the box.
            if (dstX1 < dstX1p) {
                dstX1 = dstX1p;
            }
            if (dstY1 < srcY) {
                dstY1 = srcY;
            }
            if (dstX2 > srcExtentX2 + toDestX) {
                dstX2 = srcExtentX2 + toDestX;
            }
            if (dstY2 > srcExtentY2 + toDestY) {
                dstY2 = srcExtentY2 + toDestY;
            }
            int dstix;
            int maskix;
            for (int y = dstY1; y < dstY2; y++) {
                dstix = y * dstStride + dstX1;
                // The mask is addressed relative to (dstX, dstY); it must cover the whole drawn
                // area, or the index overflows the array and throws.
                maskix = (y - dstY) * maskStride + (dstX1 - dstX);

                for (int x = dstX1; x < dstX2; x++, dstix++, maskix++) {
                    final int vSrcDest = dstRawStorage[dstix];

                    final int vSrc = maskRawStorage[maskix];
                    // The signed byte is widened to 0..255; the source index maps back through
                    // toDest.
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    // Example: alpha 128 and mask blue 255 give (32640 + 127) / 255 = 128, so the
                    // factor is 127; mask 0 gives factor 255, leaving that channel as it was.
                    final int fbSrcR = 255 - ((sa * (vSrc & 0xff) + 127) / 255);
                    final int fbSrcG = 255 - ((sa * ((vSrc >>> 8) & 0xff) + 127) / 255);
                    final int fbSrcB = 255 - ((sa * ((vSrc >>> 16) & 0xff) + 127) / 255);

                    // multiply color components by the inverted mask
                    final int srcDestR = ((((vSrcDest & 0xff) * fbSrcR) + 127) / 255);
                    // (value * factor + 127) / 255 rounds to nearest, so factor 255 returns the
                    // value exactly; the packed result has a zero top byte.
                    final int srcDestG = ((((vSrcDest >>> 8) & 0xff) * fbSrcG) + 127) / 255;
                    final int srcDestB = ((((vSrcDest >>> 16) & 0xff) * fbSrcB) + 127) / 255;

                    // pack the resulting color values
                    dstRawStorage[dstix] = (srcDestR & 0xff) | ((srcDestG & 0xff) << 8)
                            | ((srcDestB & 0xff) << 16);
                }
            }
        }
    }
}
