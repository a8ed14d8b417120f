/*
 * Reduces each colour channel of an int-per-pixel destination by a per-channel mask scaled by an
 * 8-bit alpha source, without repeating the source. compose reads the destination ints, the mask
 * ints and the source alpha bytes. It moves any negative source offset onto the destination and
 * clamps each clip box to the source's translated bounds. For each remaining pixel it scales the
 * channels by the rounded inverse of alpha times mask. Zero alpha or a zero mask channel leaves
 * that channel unchanged.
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
public class ComposeXor implements IComposer {
    /**
     * Mask as packed ints with rows as wide as the image; the DataBufferInt cast in compose throws
     * for other backings.
     */
    private final BufferedImage maskImage;

    /**
     * Keeps the given reference; a null image only fails when compose runs.
     */
    public ComposeXor(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Each destination channel is multiplied by (255 - source alpha * mask / 255) / 255 and
     * rounded. Only the source alpha is read; the source size limits the area.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        // destination info
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires the destination surface to hold one int per pixel.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage(); // BGRX
        final int dstStride = surfaceBuffer.getStorageStride();

        // mask info
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask width doubles as stride, so rows must be unpadded.
        final int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        // One alpha byte per source pixel; rows are stepped by the stride.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // determine clipping region
        Region dstClipOnSurface2 = dstClipOnSurface;
        // No clip means the whole destination drawable is used.
        if (dstClipOnSurface2 == null) {
            dstClipOnSurface2 = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // adjust source x/y
        if (srcX < 0) {
            // Example: srcX -5 and dstX 0 become srcX 0 and dstX 5, so drawing begins five columns
            // in, and the mask origin follows.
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
        // Source right and bottom edges on its surface, translation included.
        final int srcExtentY2 = srcPicture.getDrawable().getHeight() + srcTranslation.y;

        // translate to destination
        final int toDestX = dstX - srcX;
        // Adding toDest turns srcX and srcY into the destination corner where drawing starts.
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
            // Example: srcX 0, dstX 4, width 10, no translation: toDestX is 4, so a box spanning 0
            // to 20 is cut to columns 4 through 13; an empty result skips the box.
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
                // Mask offsets are taken from (dstX, dstY); a mask smaller than the drawn area
                // makes this index overflow and throw.
                maskix = (y - dstY) * maskStride + (dstX1 - dstX);

                for (int x = dstX1; x < dstX2; x++, dstix++, maskix++) {
                    final int vSrcDest = dstRawStorage[dstix];

                    final int vSrc = maskRawStorage[maskix];
                    // The signed byte is masked to 0..255; x - toDestX is the matching source
                    // column.
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    // Example: alpha 255 and mask green 255 give factor 0, which clears that
                    // channel; alpha 64 and mask 255 give (16320 + 127) / 255 = 64, so the factor
                    // is 191.
                    final int fbSrcR = 255 - ((sa * (vSrc & 0xff) + 127) / 255);
                    final int fbSrcG = 255 - ((sa * ((vSrc >>> 8) & 0xff) + 127) / 255);
                    final int fbSrcB = 255 - ((sa * ((vSrc >>> 16) & 0xff) + 127) / 255);

                    // multiply color components by the inverted mask
                    final int srcDestR = ((((vSrcDest & 0xff) * fbSrcR) + 127) / 255);
                    // Rounds to nearest: channel 100 with factor 191 gives (19100 + 127) / 255 =
                    // 75; the packed result keeps the top byte zero.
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
