/*
 * Rewrites each r8g8b8 destination pixel inside the clip and source area with its own red, green
 * and blue channels. Colours stay as they are, while the top byte of each word is cleared. The
 * source's bits are never read; only its width, height and surface translation bound the area.
 * compose uses the destination extents when no clip is given and moves a negative source origin
 * onto the destination. It then walks each clamped clip box row by row.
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

public class ComposeOverReverse implements IComposer {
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
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

// Fall back to the destination drawable extents if no clip is specified
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Shift the destination so the source origin is not negative
        if (srcX < 0) {
            // Example: srcX -4 and dstX 6 become srcX 0 and dstX 10, keeping source column 0
            // mapped to destination column 10.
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
        // srcX + toDestX equals the shifted dstX, so the clamps below start the box no earlier
        // than the destination origin.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // Compute operation bounded by destination clip
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // When clamping leaves dx1 >= dx2 or dy1 >= dy2, the loops below do nothing for this
            // box.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                // dstStride is used as ints per row: row 3 with stride 100, starting at x 5, gives
                // index 305.
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; ++x) {
                    // The opaque destination hides the source; only the colour channels are kept
                    int dr, dg, db;

                    int dv = dstRawStorage[dstix];

                    dr = ((dv >>> 16) & 255) ;
                    dg = ((dv >>> 8) & 255) ;
                    db = ((dv) & 255) ;

                    // Each channel is masked to 8 bits, so bits 24 to 31 of the written word are
                    // zero; 0xFF112233 becomes 0x00112233.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    ++dstix;
                }
            }
        }
    }
}
