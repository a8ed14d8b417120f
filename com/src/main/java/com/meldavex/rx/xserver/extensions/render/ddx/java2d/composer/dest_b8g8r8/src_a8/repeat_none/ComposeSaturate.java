/*
 * Walks the destination pixels inside the clip and the source's placed footprint, reading one
 * source alpha byte and one packed destination int per pixel. The stored value is rebuilt only
 * from the destination's red, green and blue bytes, so each touched pixel keeps its colour and has
 * bits 24 to 31 cleared. The source is a byte array with one entry per pixel, indexed in step with
 * the int destination array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeSaturate implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // A null clip is replaced by a region built from the destination drawable's extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is moved to 0 and the difference added to the destination
        // origin, so the first source index is never negative from this cause.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The exclusive source edges are the drawable's width and height plus the surface
        // translation for the source picture.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box edge is clamped to the source rectangle shifted by toDestX and toDestY, for
            // example to 13..33 when toDestX=13 and srcX2=20.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Undoing the toDest shift gives the source byte for the first pixel of the row;
                // the source stride counts bytes.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    /* A */
                    int faDiv = (sv) & 0xFF;
                    // A zero alpha gives Integer.MAX_VALUE, which the next line limits to 0xFF;
                    // any other alpha gives 0, because the numerator is 0.
                    int fa = faDiv == 0x00 ? Integer.MAX_VALUE: (0 / faDiv);
                    if (fa > 0xFF)
                        fa = 0xFF;

                    /* R */
                    int dr = dv & 0xFF;

                    /* G */
                    int dg = (dv >>> 8) & 0xFF;

                    /* B */
                    int db = (dv >>> 16) & 0xFF;

                    // Packing the unchanged channels back zeroes only the top byte of the pixel.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
