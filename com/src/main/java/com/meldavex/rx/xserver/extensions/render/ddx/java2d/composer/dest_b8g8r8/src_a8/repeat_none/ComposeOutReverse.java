/*
 * Scales each destination pixel's colour channels by the inverse of the matching 8-bit source
 * alpha, inside both the clip and the source's placed footprint. The source buffer is a byte array
 * holding one alpha value per pixel. The destination is an int array with red in bits 0 to 7,
 * green in 8 to 15 and blue in 16 to 23. After the origin and box clamping, both arrays are walked
 * in step, one element per pixel along each row.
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

public class ComposeOutReverse implements IComposer {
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

        // No clip means the whole destination drawable extent is composed.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is pushed to 0 and the destination origin moved alongside it,
        // which keeps srcix from starting before the first source column or row.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // srcX2 and srcY2 are the exclusive right and bottom source edges: the drawable size plus
        // the surface translation returned for the source picture.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is clamped to [srcX+toDestX, srcX2+toDestX). For example, with toDestX=13
            // and srcX2=20, a box spanning x 5..40 becomes 13..33.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The destination point (dx1, y) is mapped back into the source by subtracting the
                // toDest offsets; the source stride counts bytes, one per pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    /* R */
                    int fb = 255 - (sv & 0xFF);
                    // fb is 255 minus the alpha, and adding 0x7F before dividing by 255 rounds to
                    // the nearest value. Red 200 with alpha 64 gives fb 191 and (38200+127)/255 =
                    // 150. Alpha 0 keeps the channel; alpha 255 gives 0.
                    int dr = ((dv & 0xFF) * fb + 0x7F) / 255;

                    /* G */
                    int dg = (((dv >>> 8) & 0xFF) * fb + 0x7F) / 255;

                    /* B */
                    int db = (((dv >>> 16) & 0xFF) * fb + 0x7F) / 255;

                    // Repacking only the three channels leaves bits 24 to 31 zero, whatever the
                    // destination held there before.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
