/*
 * Rewrites each destination pixel in the clipped area with its low three bytes unchanged and its
 * top byte cleared. The source picture supplies only its offsets, size and surface translation,
 * which bound the area; its pixels are not read. Clip boxes are walked in turn, and each is
 * clamped to the placed source rectangle.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

@SuppressWarnings({"ForLoopReplaceableByForEach"})
public class ComposeOverReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // A null clip becomes a region over the destination drawable's extents, so every in-range
        // pixel is visited.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The part of the source left of x = 0 is dropped by moving dstX right by the same amount.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The far edges add the surface translation of the source picture to its width and height.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The clamps keep writes inside the source rectangle placed at toDestX, toDestY. A box
            // wholly outside it ends up with x1 >= x2 or y1 >= y2 and is skipped.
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

            for (int y = dy1; y < dy2; y++) {
                // One int per pixel, so the row start is y times the stride plus the first column.
                int dstix = (y * dstStride) + dx1;
                for (int x = dx1; x < dx2; x++, dstix++) {
                    int dv = dstRawStorage[dstix];

                    //Composit with over reverse
                    int dr = (dv & 0xFF);
                    // The three channels come from bits 8 to 15 and 16 to 23, beside the low byte
                    // read above.
                    int dg = ((dv >>> 8) & 0xFF);
                    int db = ((dv >>> 16) & 0xFF);

                    // Packing only three bytes zeroes bits 24 to 31. A pixel 0xFF112233 is stored
                    // back as 0x00112233.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                } //end X loop
            } //end Y loop
        }

    }
}
