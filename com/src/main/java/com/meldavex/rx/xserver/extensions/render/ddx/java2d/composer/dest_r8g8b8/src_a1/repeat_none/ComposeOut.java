package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none;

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
 * Zeroes every destination pixel inside both the clip and the source rectangle. The source bits
 * are never read.
 */
public class ComposeOut implements IComposer {
    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
// Get surface for the destination drawable
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

// Get storage array and stride for the destination
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The buffer must be int-backed with one pixel per element, or this cast throws
        // ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

// Fall back to the destination drawable extents if no clip is specified
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Shift the destination so the source origin is not negative
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // The shift above leaves this offset unchanged. srcX -3 with dstX 10 becomes srcX 0 with
        // dstX 13, and both give 13. Only the left edge moves.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // Compute operation bounded by destination clip
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip the box to the source rectangle mapped into destination space. A box wholly
            // outside ends with dx1 >= dx2, and the loops skip it.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                // Row start in ints, since the destination stride counts pixels.
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; ++x) {
                    // The A1 source carries no colour, so the result is always zero
                    dstRawStorage[dstix] = 0;
                    ++dstix;
                }
            }
        }
    }
}
