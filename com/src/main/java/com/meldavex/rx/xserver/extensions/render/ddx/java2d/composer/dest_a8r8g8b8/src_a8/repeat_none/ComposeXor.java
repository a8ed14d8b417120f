/*
 * Composites a one-byte-per-pixel alpha source onto a 32-bit ARGB destination with the XOR rule.
 * The new alpha is srcAlpha × (1 − dstAlpha) + dstAlpha × (1 − srcAlpha), and each colour byte is
 * scaled by (1 − srcAlpha) because the source carries no colour. compose reads both backing arrays
 * and uses the whole destination drawable when no clip is given. It moves a negative source origin
 * into the destination offset, then walks each clip box after cutting it to the source rectangle
 * mapped into destination coordinates.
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

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin becomes 0 with the destination origin pushed by the same
        // amount. toDest is unchanged, but the lower clip bound rises so no source index below 0
        // is used.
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
            // Boxes are cut to the source extent in destination space, and a box left with no
            // width or height produces no writes.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The source index is derived from the destination position minus the offset, and
                // both indices then advance one element per pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    // Adding 127 before dividing by 255 rounds to the nearest value. With source
                    // 200 and destination alpha 100, fa is 155 and fb is 55, so da = (31000 + 5500
                    // + 127) / 255 = 143.
                    int fa = 255 - (dv >>> 24); // source factor
                    int fb = 255 - (sv & 0xFF); // dest factor
                    int da = ((sv & 0xFF) * fa + (dv >>> 24) * fb+127) / 255;
                    if (da > 255)
                        da = 255;
                    // Only the destination term survives, scaled by fb. With fb = 55, a red value
                    // of 80 becomes (4400 + 127) / 255 = 17, and a fully opaque source makes fb 0,
                    // clearing every colour byte.
                    int dr = (((dv >>> 16) & 0xFF)*fb+127) / 255;
                    int dg = (((dv >>> 8) & 0xFF)*fb+127) / 255;
                    int db = (((dv & 0xFF))*fb+127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
