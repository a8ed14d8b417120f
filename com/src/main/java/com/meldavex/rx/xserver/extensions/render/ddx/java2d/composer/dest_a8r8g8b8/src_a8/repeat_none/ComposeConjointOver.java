/*
 * Blends a source that holds only an 8-bit alpha per pixel into a packed 32-bit ARGB destination
 * using the conjoint over rule, writing the results in place. The compose method reads both
 * backing arrays, moves a negative source origin onto the destination, and then walks each box of
 * the destination clip, narrowed to the source rectangle mapped into destination space. The source
 * has no colour channels, so its colour counts as zero and destination colour is only scaled by
 * fb.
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

public class ComposeConjointOver implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination storage is cast to int[] and the source storage to byte[] below, so the
        // destination must hold packed 32-bit pixels and the source one byte per pixel, or the
        // casts throw ClassCastException.
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte srcRawStorage[] = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin shifts the destination origin by the same amount, e.g. srcX =
        // -3, dstX = 10 becomes srcX = 0, dstX = 13, so source indexing never starts before column
        // or row 0.
        if (srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        //-- get source like translation params
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        //-- compose over clip now (dest clip)
        for (Box box : dstClipOnSurface) {
            // toDestX and toDestY map source coordinates to destination coordinates; each box is
            // clamped to the source span shifted by them, and a box that ends up empty leaves dx1
            // >= dx2 or dy1 >= dy2, so the loops write nothing.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //-- checking bounds now
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            //-- compose function per pixel
            for (int y = dy1; y < dy2; ++y) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; ++x) {

                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    //-- compose

                    //-- out = src * fa + dst * fb

                    //-- fa = 255
                    //-- fb = max (0, 1 - sa/da)

                    //-- To handle rounding correctly when multiplying 2 8-bit values
                    //-- you add 127 then divide by 255:

                    int fb = ((dv >>> 24) == 0) ? (Integer.MAX_VALUE) : ((255 * (sv & 0xff) / (dv >>> 24)));

                    // fb = 255 - 255*sa/da, kept in 0..255: da = 0 or sa > da gives 0 (sa = 200,
                    // da = 100 yields 510, so 0), while sa = 128, da = 255 gives 128 and fb = 127.
                    fb = (fb > 255) ? 0 : 255 - fb;

                    // With sa = 128, da = 255, fb = 127: (32640 + 32385 + 127) / 255 = 255; the
                    // cap below keeps alpha within its byte.
                    int da = (255 * (sv & 0xff) + (dv >>> 24) * fb + 127) / 255;

                    if (da > 255)
                        da = 255;

                    // With fb = 127, a red of 200 becomes (25400 + 127) / 255 = 100.
                    int dr = (((dv >>> 16) & 0xff) * fb + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fb + 127) / 255;
                    int db = ((dv & 0xff) * fb + 127) / 255;

                    dstRawStorage[dstix] = (da << 24 | (dr & 0xff) << 16 | (dg & 0xff) << 8 | (db & 0xff));

                    ++srcix;
                    ++dstix;
                }
            }

        }


    }
}
