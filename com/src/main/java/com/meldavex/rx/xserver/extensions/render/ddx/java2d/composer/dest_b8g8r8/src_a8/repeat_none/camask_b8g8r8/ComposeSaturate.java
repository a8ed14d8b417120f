/*
 * Visits the clipped area that a no-repeat source would cover on an int-per-pixel destination and
 * rewrites each pixel there from its own three low bytes. The net effect is that the top byte of
 * each pixel int becomes zero. Of the source picture only its width, height and translation are
 * read; they clamp each clip box the same way as in the sibling composers. The mask image is
 * indexed alongside each destination pixel.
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
public class ComposeSaturate implements IComposer {
    /**
     * Packed int mask whose rows are as wide as the image; it must be backed by a DataBufferInt or
     * the cast in compose throws.
     */
    private final BufferedImage maskImage;

    /**
     * Stores the reference only; a null image fails once compose reads it.
     */
    public ComposeSaturate(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Walks each box of the clip, or of the whole destination drawable when none is given. Each
     * box is clamped to the translated source rectangle placed at the destination offset, and
     * every pixel inside it is written back as its low 24 bits.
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
        // The width is used as the mask row stride, so rows are taken to be unpadded.
        final int maskStride = maskImage.getWidth();

        // determine clipping region
        Region dstClipOnSurface2 = dstClipOnSurface;
        // A null clip falls back to the destination drawable's extents.
        if (dstClipOnSurface2 == null) {
            dstClipOnSurface2 = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // adjust source x/y
        if (srcX < 0) {
            // Example: srcX -2 and dstX 6 become srcX 0 and dstX 8; the mask origin shifts right
            // by the same two columns.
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
        // Source limits on its surface, with the picture translation added.
        final int srcExtentY2 = srcPicture.getDrawable().getHeight() + srcTranslation.y;

        // translate to destination
        final int toDestX = dstX - srcX;
        // toDest shifts source coordinates onto the destination; after the adds, srcX and srcY
        // equal dstX and dstY.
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
            // Example: srcX 3, dstX 10, source width 12, no translation: toDestX is 7, so columns
            // 10 through 18 are drawn; a box entirely outside ends with x1 >= x2 and is skipped.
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
                // The mask index is relative to (dstX, dstY); the mask must cover the clamped
                // area, or the read throws ArrayIndexOutOfBoundsException.
                maskix = (y - dstY) * maskStride + (dstX1 - dstX);

                for (int x = dstX1; x < dstX2; x++, dstix++, maskix++) {
                    final int vSrcDest = dstRawStorage[dstix];

                    final int vSrc = maskRawStorage[maskix];
                    final int faDivR = vSrc & 0xff;
                    final int faDivG = (vSrc >>> 8) & 0xff;
                    final int faDivB = (vSrc >>> 16) & 0xff;

                    // calculate greatest unity alpha values (destination has no alpha, so 1 - alpha is 0)
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

                    // saturate alpha value to unity
                    if (faR > 0xff) {
                        faR = 0xff;
                    }
                    if (faG > 0xff) {
                        faG = 0xff;
                    }
                    if (faB > 0xff) {
                        faB = 0xff;
                    }

                    // destination color components are kept unchanged
                    final int srcDestR = vSrcDest & 0xff;
                    final int srcDestG = (vSrcDest >>> 8) & 0xff;
                    final int srcDestB = (vSrcDest >>> 16) & 0xff;

                    // pack the resulting color values
                    dstRawStorage[dstix] = (srcDestR & 0xff) | ((srcDestG & 0xff) << 8)
                            | ((srcDestB & 0xff) << 16);
                }
            }
        }
    }
}
