/*
 * Composites a one-byte-per-pixel alpha source onto a 32-bit ARGB destination by changing only the
 * destination alpha, which becomes dstAlpha + srcAlpha × (1 − dstAlpha). compose reads both
 * backing arrays and uses the whole destination drawable when no clip is given. It moves a
 * negative source origin into the destination offset, then walks every clip box after cutting it
 * to the source rectangle mapped into destination coordinates. The red, green and blue bytes of
 * each touched pixel are written back unchanged.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none;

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
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Both strides multiply array indices, so they count elements per row: ints for the
        // destination, bytes for the source.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin becomes 0 and the destination origin moves by the same amount.
        // For srcX = -3 and dstX = 10 this gives dstX = 13, so toDestX stays 13 but the left clip
        // edge rises from 10 to 13, and no column before source 0 is read.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // limit the compose to the size of the source surface
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Each box is intersected with the source rectangle shifted by toDest. A box left
            // empty (dx1 >= dx2 or dy1 >= dy2) just skips its loops. With toDestX = 13, width 20
            // and no translation, a box spanning 0..100 becomes 13..33.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The source index is the destination position minus the offset, and both indices
                // then advance one element per pixel along the row.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    // Adding 127 before dividing by 255 rounds to the nearest value. With source
                    // 200 and destination alpha 100, fa is 155 and da = (31000 + 25500 + 127) /
                    // 255 = 222.
                    int fa = 255 - (dv >>> 24); // source factor
                    int da = ((sv & 0xFF) * fa + 255 * (dv >>> 24)+127) / 255;
                    if (da > 255)
                        da = 255;
                    int dr = (dv >>> 16) & 0xFF; // copy dest pixel
                    int dg = (dv >>> 8) & 0xFF;
                    int db = (dv & 0xFF);

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    srcix++;
                    dstix++;
                }
            }
        }

    }
}
