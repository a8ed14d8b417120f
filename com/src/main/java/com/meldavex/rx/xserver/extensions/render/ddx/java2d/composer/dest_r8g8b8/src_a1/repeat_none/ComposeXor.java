/*
 * Clears the colour of each r8g8b8 destination pixel whose 1-bit source alpha is set, and leaves
 * the colour of pixels with a clear bit unchanged. In both cases the top byte of the word is
 * cleared. compose looks up both int buffers and uses the destination extents when no clip is
 * given. It moves a negative source origin onto the destination, then walks each clip box, clamped
 * to the source area, row by row. It reads one source bit per destination word.
 */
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

public class ComposeXor implements IComposer {
    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
// Get surfaces for our picture drawables
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

// Get storage arrays and strides for pictures
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // The stride shifted below is a bit count per row, letting a row and column combine into a
        // single bit index.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Source stride in bits
        int srcStride = srcBuffer.getStorageStride() << 5;

// Fall back to the destination drawable extents if no clip is specified
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Shift the destination so the source origin is not negative
        if (srcX < 0) {
            // Example: srcX -5 and dstX 0 become srcX 0 and dstX 5, so source column 0 still maps
            // to destination column 5.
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
        // After the shift, srcX + toDestX equals dstX, which becomes the lowest left edge the
        // clamps below allow.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // Compute operation bounded by destination clip
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A box that clamping empties, with dx1 >= dx2 or dy1 >= dy2, is skipped by the loops.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                // srcix counts bits and dstix counts ints; both advance by one per pixel across
                // the row.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                // srcix >> 5 chooses the word and 31 - (srcix & 31) the shift, so srcix 40 reads
                // word 1 shifted right by 23.
                for (int x = dx1; x < dx2; ++x) {
                    // Read the 1-bit source alpha, most significant bit first
                    int sa = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;

                    int dr, dg, db;

                    int dv = dstRawStorage[dstix];

                    // A clear bit gives fb 255 and a set bit gives fb 0.
                    int fb = (255 - sa * 255);

                    // The +127 rounds the division: with fb 255, (128*255+127)/255 = 128, so the
                    // channel is kept exactly; with fb 0 it drops to 0.
                    dr = (((dv >>> 16) & 255) * fb + 127) / 255;
                    dg = (((dv >>> 8) & 255) * fb + 127) / 255;
                    db = (((dv) & 255) * fb + 127) / 255;

                    // The word is rebuilt from the three channels only, so bits 24 to 31 end up
                    // zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    ++dstix;
                    ++srcix;
                }
            }
        }
    }
}
