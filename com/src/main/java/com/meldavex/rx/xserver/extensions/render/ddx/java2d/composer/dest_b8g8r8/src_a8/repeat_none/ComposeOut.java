/*
 * Sets every destination pixel that lies in both the clip and the source's placed footprint to
 * zero, without reading any source alpha bytes. The source picture contributes only its width,
 * height and surface translation, which bound the written area. The destination is an int array
 * with one packed pixel per element: red in bits 0 to 7, green in 8 to 15 and blue in 16 to 23.
 * Origin clamping, then clipping of each region box, then a row-by-row walk happen in that order.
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

public class ComposeOut implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // With no clip supplied, a region covering the destination drawable's extents is built, so
        // every box iterated below comes from that drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is moved to 0 and the destination origin shifted by the same
        // amount, so srcX=-3 with dstX=10 becomes srcX=0 with dstX=13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // toDestX and toDestY turn a source coordinate into a destination coordinate; each box is
        // clamped to the source rectangle moved by this offset.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            // A box clamped to nothing leaves dy1 >= dy2 or dx1 >= dx2, so no pixel is written;
            // each row starts at y*dstStride+dx1, with the stride counted in array elements.
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    /* R */
                    final int dr = 0x00;

                    /* G */
                    final int dg = 0x00;

                    /* B */
                    final int db = 0x00;

                    // All three channels are zero and bits 24 to 31 are left clear, so the stored
                    // value is 0.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    dstix++;
                }
            }
        }
    }
}
