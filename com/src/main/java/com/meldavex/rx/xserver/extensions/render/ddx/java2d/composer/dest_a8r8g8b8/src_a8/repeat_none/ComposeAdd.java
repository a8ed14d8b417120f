/*
 * Adds an 8-bit alpha-only source to the alpha byte of a 32-bit ARGB destination, saturating at
 * 255, and leaves red, green and blue untouched. compose first moves negative source offsets onto
 * the destination. It then derives the shift from source to destination coordinates and trims each
 * box of the destination clip to the source rectangle. Finally it walks each box row by row, and
 * the source byte and destination int indices advance together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Image composition operator.
 *
 * TODO: PictureComposeJ2D.getSurfaceTranslation is good (only confirmed
 * against C code for the source[none] case, and not for the source[repeat]
 * case)
 *
 */
public class ComposeAdd implements IComposer {
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable(); // The destination
                                                                                              // surface.
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable(); // Alpha-only source
                                                                                          // drawable.

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative source offset onto the destination keeps toDestX unchanged but raises
        // the left bound. With srcX -3 and dstX 10, the values become srcX 0 and dstX 13.
        // Destination columns below 13, which would map to negative source columns, are then
        // skipped.
        if (srcX < 0) { // TODO: Confirm with 'dst' parameter set.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source's right and bottom edges are its drawable size plus the surface translation
        // that PictureComposeJ2D reports for it.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDestX to a source column gives its destination column; the trims below bound
        // each box with it.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Constrain the destination area of this operation to be within
            // the source 'contents'.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            // Example: width 20, translation 0, srcX 5 and dstX 30 give toDestX 25, so a box
            // spanning 0..100 shrinks to 30..45, which is source columns 5..19. A box wholly
            // outside the source ends with dx1 >= dx2 or dy1 >= dy2, and the loops do nothing.
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {
                // Subtracting toDestX maps the row's first destination pixel back to the source
                // sample that lands on it.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX); // Position
                                                                         // in
                                                                         // the
                                                                         // source
                                                                         // buffer.
                int dstix = y * dstStride + dx1; // Position
                                                 // in
                                                 // the
                                                 // destination
                                                 // buffer.
                for (int x = dx1; x < dx2; ++x) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    // The sum can reach 510, so source 200 plus destination alpha 100 is cut to
                    // 255.
                    int da = (sv & 0xff) + (dv >>> 24);
                    if (da > 255)
                        da = 255;

                    // The colour bytes pass through unchanged, so only the alpha byte of the
                    // packed pixel can differ.
                    int dr = (dv >>> 16) & 0xff;
                    int dg = (dv >>> 8) & 0xff;
                    int db = dv & 0xff;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    ++srcix; // Advance to the next pixel.
                    ++dstix; // Advance to the next pixel.
                }
            }
        }
    }
}
