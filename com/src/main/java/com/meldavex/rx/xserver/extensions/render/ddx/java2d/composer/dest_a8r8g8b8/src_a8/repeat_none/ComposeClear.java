/*
 * Zeroes every pixel of a 32-bit destination, alpha and colour alike, inside the destination clip.
 * The cleared area is limited to the part the source picture covers once mapped onto the
 * destination. The source buffer is never read. Only the source drawable's size and surface
 * translation are used, together with the offsets, to bound each clip box.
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
public class ComposeClear implements IComposer {
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable(); // The surface.

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // With no clip, the whole destination drawable's extents form the region to clear.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is moved onto the destination. This keeps toDestX fixed while
        // raising the left or top bound of the cleared area.
        if (srcX < 0) { // TODO: Confirm with 'dst' parameter set.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source size plus its surface translation from PictureComposeJ2D marks the far edges
        // of the area that may be cleared.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Example: srcX 0, dstX 4, source width 6 and translation 0 give toDestX 4, so only
        // columns 4..9 of each box are cleared. A box outside that range clears nothing.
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
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1; // Position
                                                 // in
                                                 // the
                                                 // destination
                                                 // buffer.
                for (int x = dx1; x < dx2; ++x) {
                    // Storing 0 sets alpha, red, green and blue to zero in one write.
                    dstRawStorage[dstix] = 0;

                    ++dstix; // Advance to the next pixel.
                }
            }
        }
    }
}
