/*
 * Multiplies each destination pixel's red, green and blue by (255 minus the source alpha)/255,
 * rounded to nearest, over the clip intersected with the source's placed footprint. Alpha is read
 * from a byte array with one entry per pixel. Colour is read from and written to an int array
 * holding blue in bits 16 to 23, green in 8 to 15 and red in 0 to 7. After origin and box
 * clamping, rows are walked with matching source and destination indices.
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

public class ComposeXor implements IComposer {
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

        // A missing clip becomes a region equal to the destination drawable's extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Negative source offsets are absorbed into the destination origin so that source indexing
        // starts at column or row 0.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // srcX2 and srcY2 are exclusive edges: the drawable size plus the surface translation of
        // the source picture.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is narrowed to the destination area covered by the source; for instance,
            // toDestY=7 with srcY2=10 limits y to 7..17.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The source index is the destination position minus the toDest offsets; the
                // source stride is in bytes.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    /* R */
                    int fb = 255 - (sv & 0xFF);
                    // Adding 0x7F before dividing by 255 rounds to nearest: blue 255 with alpha 1
                    // gives fb 254 and (64770+127)/255 = 254.
                    int dr = ((dv & 0xFF) * fb + 0x7F) / 255;

                    /* G */
                    int dg = (((dv >>> 8) & 0xFF) * fb + 0x7F) / 255;

                    /* B */
                    int db = (((dv >>> 16) & 0xFF) * fb + 0x7F) / 255;

                    // The stored pixel holds only the three scaled channels, so its top byte is
                    // always zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
