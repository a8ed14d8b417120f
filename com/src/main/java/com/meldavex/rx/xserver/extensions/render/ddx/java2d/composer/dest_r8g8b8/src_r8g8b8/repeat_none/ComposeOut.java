/*
 * Zeros every destination pixel that lies both inside the destination clip and inside the source
 * rectangle once it is mapped onto the destination. The source supplies only its size, its surface
 * translation and the offsets, and its pixels are never read. Each clip box is clamped to the
 * mapped rectangle and then cleared row by row in the packed int storage.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none;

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
 * Composing operation: clears the destination within the source bounds.
 */
public class ComposeOut implements IComposer {

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        // if source coordinate is negative, then we draw part, but not all data...
        if (srcX < 0) {
            // Moving dstX by the same amount keeps dstX - srcX unchanged, so pixels still land
            // where they would have. For example, srcX -3 and dstX 10 become srcX 0 and dstX 13,
            // and the offset stays 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // Source TIE in it's surface is possibly != (0,0)...
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // correct composing origin...
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            // absolute coordinates...
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // apply source limits...
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            // The clamps keep the box within [dstX, srcX2 + toDestX). With srcX2 100, srcX 5 and
            // dstX 20, a box from 0 to 200 becomes 20 to 115. A box outside that span ends with
            // dx1 at or past dx2, so the loops skip it.
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Storage is row-major with dstStride ints per row, and the loop bounds treat x2
                // and y2 as exclusive.
                int dstix = (dstStride * y) + dx1;
                for (int x = dx1; x < dx2; x++) {
                    dstRawStorage[dstix] = 0;
                    ++dstix;
                }
            }
        }
    }
}
