/*
 * Clears to zero each destination pixel that lies inside both the destination clip and the source
 * rectangle mapped onto the destination, the same work ComposeOut does. Only the source's
 * dimensions, its surface translation and the coordinate offsets matter, and source pixels are not
 * read. Each clip box is cut to that rectangle and then zeroed row by row.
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
 * Reverse out composer: clears the destination within the source bounds.
 */
public class ComposeOutReverse implements IComposer {

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // A null clip is replaced by a region that covers the destination drawable's extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        // if source coordinate is negative, then we draw part, but not all data...
        if (srcX < 0) {
            // dstX moves with srcX, so their difference, the mapping offset, stays the same. For
            // example, srcY -2 and dstY 7 become srcY 0 and dstY 9.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // Source TIE in it's surface is possibly != (0,0)...
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // srcX2 and srcY2 are the exclusive right and bottom edges of the source in its surface
        // coordinates, so a width of 64 with a translation of 8 gives 72.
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
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Each row starts at stride times y plus dx1 in the flat int array, and writing 0
                // clears all 32 bits of the packed pixel.
                int dstix = (dstStride * y) + dx1;
                for (int x = dx1; x < dx2; x++) {
                    dstRawStorage[dstix] = 0;
                    ++dstix;
                }
            }
        }
    }
}
