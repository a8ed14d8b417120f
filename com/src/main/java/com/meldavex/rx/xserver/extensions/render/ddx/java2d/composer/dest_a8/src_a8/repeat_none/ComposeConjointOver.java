/*
 * Blends an 8-bit alpha source picture into an 8-bit alpha destination picture in place, using the
 * conjoint over rule. compose takes the raw byte arrays and strides of both pictures and moves a
 * negative source origin onto the destination offset. For each box of the destination clip it
 * trims the box to the area under the source, then blends row by row and writes each result
 * straight back into the destination array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none;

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
        // Storage must be a byte array with one alpha byte per pixel, or this cast throws.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin moves to 0 and the destination origin shifts by the same
        // amount. For example, srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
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

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Trims the clip box to the source's rectangle in destination space. A box wholly
            // outside leaves x1 at or past x2, so the loops below skip it.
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
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int fbDiv = (dv & 0xff);
                    // fb is 255 minus 255*src/dst, or 0 once src reaches dst or dst is 0. With src
                    // 128 and dst 200, 32640/200 = 163, so fb = 92.
                    int fb = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (sv & 0xff)) / fbDiv;
                    fb = (fb > 255) ? 0 : 255 - fb;
                    // The +127 rounds the division by 255 to nearest: (32640 + 200*92 + 127)/255 =
                    // 200. With dst 0 the result is src, and with src 0 it is dst.
                    int da = ((255 * (sv & 0xff) + (dv & 0xff) * fb + 127) / 255);
                    if (da > 255) {
                        da = 255;
                    }
                    dstRawStorage[dstix] = (byte) da;
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
