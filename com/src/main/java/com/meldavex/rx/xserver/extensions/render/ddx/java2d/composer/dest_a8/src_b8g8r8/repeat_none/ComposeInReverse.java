/*
 * Rewrites each destination byte in the clipped area with its own value, leaving the 8-bit
 * destination surface as it was. The area is the clip, or the destination drawable's extents when
 * no clip is given, intersected with the source rectangle moved to the destination offset; the
 * source's pixels are never read. Work proceeds box by box and row by row over the byte array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.util.Iterator;

public class ComposeInReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Folding negative source coordinates into the destination means the trim below starts at
        // the shifted dstX/dstY, e.g. srcY -2, dstY 5 gives a first row of 7.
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

        // Adding toDest to a source coordinate yields its destination coordinate.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        Iterator<Box> boxIterator = dstClipOnSurface.iterator();

        while (boxIterator.hasNext()) {
            Box box = boxIterator.next();

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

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
                // Rows are dstStride bytes apart with one byte per pixel, so each row starts at y
                // * dstStride + dx1 and dstix advances by one per column.
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    // For example, byte -1 reads as 255 and is written back as -1.
                    int da = dv & 0xFF;
                    dstRawStorage[dstix] = (byte) da;
                    ++dstix;
                }
            }
        }
    }
}
