/*
 * Recomputes the alpha of a 32-bit ARGB destination from an 8-bit alpha-only source, using the
 * same clipping and row indexing as the other composers here. Each destination pixel in the
 * clipped area gets a new alpha equal to source alpha times a factor taken from destination alpha.
 * Its red, green and blue become zero. A zero source or destination alpha gives a fully cleared
 * pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointIn(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
            int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must store one packed ARGB pixel per int, and the source one alpha byte
        // per pixel; other storage types make these casts throw.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // TODO: Optimise me (rather than this inefficient lookup)
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // With no clip, the whole destination drawable is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination start by the same amount and clamps the
        // source to 0, so paired pixels stay aligned.
        if (srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are exclusive source edges in surface coordinates, including the surface
        // translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // srcX/Y is the top left in the source surface; offset it onto the destination
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            /*
             * sx in box extents and on destination now. Clip it to source's bounds
             */
            if (dx1 < (srcX + toDestX)) {
                // srcX + toDestX equals dstX, so the box never starts before the destination
                // origin; a box left empty by clipping is skipped by the loops.
                dx1 = srcX + toDestX;
            }
            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }

            if (dx2 > (srcX2 + toDestX)) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > (srcY2 + toDestY)) {
                dy2 = srcY2 + toDestY;
            }

            // Each row sets its indices once; within the row they advance together by one per
            // pixel.
            for (int y = dy1; y < dy2; ++y) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    /*
                     * Disjoint in, alpha only:
                     *
                     * fa = max(1 - (1 - Ad), 0)
                     */
                    final byte sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // A zero source alpha gives MAX_VALUE, which the clamp turns into factor 0, so
                    // da becomes 0.
                    final int faDivA = (sv & 0xFF);
                    // faA is 255*(255 - Ad)/Sa, inverted below. For example, Sa 255 and Ad 200 give
                    // 55, which inverts to 200.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * ((255) - (dv >>> 24))) / faDivA;

                    // Invert & clamp.
                    faA = (faA > 255) ? 0 : (255 - faA);

                    // For example, Sa 128 and Ad 200 give faA 109, which inverts to 146, so da =
                    // (18688 + 127) / 255 = 73. At most this is (65025 + 127) / 255 = 255, so no
                    // clamp is needed.
                    int da = ((sv & 0xFF) * faA + 127) / 255;

                    // The whole pixel is replaced: only alpha bits are set, and red, green and
                    // blue become zero.
                    dstRawStorage[dstix] = (da << 24);
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
