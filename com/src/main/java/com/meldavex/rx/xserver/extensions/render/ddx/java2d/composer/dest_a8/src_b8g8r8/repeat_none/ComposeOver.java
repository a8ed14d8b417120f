/*
 * Fills the clipped area of the 8-bit destination with 255, via a blend formula whose terms are
 * constants plus the current destination byte, so the sum never falls below 255 before the clamp.
 * The area is the clip, or the destination drawable's extents, trimmed to the source rectangle
 * placed at the destination offset; source pixels are never read. Bytes are rewritten in place,
 * box by box and row by row.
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

public class ComposeOver implements IComposer {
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

        // Folding a negative source origin into the destination keeps dstX - srcX unchanged while
        // raising the trim start to the new dstX.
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

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        Iterator<Box> boxIterator = dstClipOnSurface.iterator();

        while (boxIterator.hasNext()) {
            Box box = boxIterator.next();

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trim to the source rectangle in destination space; an empty result skips the row
            // loop.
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
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++) {
                    // sv is read from the destination array, not from the source picture.
                    byte sv = dstRawStorage[dstix];
                    int dv = 255;
                    // Worked: sv 0 gives (65025 + 0 + 127) / 255 = 255; sv 10 gives (65025 + 2550
                    // + 127) / 255 = 265, clamped to 255.
                    int da = ((((255) * 255) + ((sv & 0xFF) * dv + 0x7F)) / 255);

                    if (da > 255) {
                        da = 255;
                    }

                    dstRawStorage[dstix] = (byte) da;
                    ++dstix;
                }
            }
        }
    }
}
