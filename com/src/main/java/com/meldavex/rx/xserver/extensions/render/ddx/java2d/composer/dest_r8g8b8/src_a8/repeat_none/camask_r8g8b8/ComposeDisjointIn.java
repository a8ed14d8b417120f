/*
 * Sets to zero each destination pixel inside the clip region that the source rectangle covers,
 * placed at the destination offset. compose uses the drawable extent when no clip is given. Before
 * clamping each clip box, it moves a negative source origin onto the destination origin. Source
 * pixel data is not read; only the source size and the surface translation bound the area.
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
 * Implement composer for case when destination is R8G8B8 and source is A8, repeat is not set, component alpha is set.
 */
public class ComposeDisjointIn implements IComposer {
    /**
     * Aligned image where we store the mask data.
     */
    private final BufferedImage maskImage;

    /**
     * Stores the mask by reference; compose requires it to be int-backed for its DataBufferInt
     * cast.
     */
    public ComposeDisjointIn(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Prepare data for mask.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are indexed by width, so the mask must be packed without padding.
        final int maskStride = maskImage.getWidth();

        // No clip means the full drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }


        // srcX -1 and dstX 7 become srcX 0 and dstX 8, so column 7 is left untouched.
        if (srcX < 0) {
            // ------------------------------
            // # Shift srcX --> dstX
            // ------------------------------
            dstX -= srcX;
            srcX = 0;

        }
        if (srcY < 0) {
            // ------------------------------
            // # Shift srcY --> dstY
            // ------------------------------
            dstY -= srcY;
            srcY = 0;
        }

        // The source end, offset by the surface translation, caps the right and bottom of each
        // box.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface) {
            // ------------------------------
            // # Determine the box, but with source and mask normalization.
            // ------------------------------
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A box that clamps to nothing skips the loops below.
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


            // ------------------------------
            // # Go through the box and clear the pixels.
            // ------------------------------
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask index is relative to the shifted destination origin, so the mask must
                // cover every clamped box or the array read throws.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                // Each written pixel is 0, because mv & 0x00000000 is 0 whatever the mask holds;
                // all 32 bits, including the top byte, end up zero.
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // ------------------------------
                    // # Read mask pixel.
                    // ------------------------------
                    final int mv = maskRawStorage[maskix]; // ARGB, note that actual alpha is computed from
                    // red,green,blue components of mask.

                    // ------------------------------
                    // # Write destination pixel.
                    // ------------------------------
                    dstRawStorage[dstix] = mv & 0x00000000;
                }
            }
        }
    }
}
