/*
 * Composes a source picture onto a destination picture by writing into the destination buffer's
 * raw int storage, visiting only destination clip pixels that fall inside the source's shifted
 * extent. The source weight works out to 255 and the destination weight stays 0. Each visited
 * pixel therefore takes the source's red, green and blue, with its top byte cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointAtop  implements IComposer{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Pixels are packed one per int in row-major order; the stride is the number of ints per
        // row.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }   

        // start drawing from top left from source,
        // but this top left may not be the top left of destination.
        if (srcX < 0){
            // Clamp a negative source start to 0 and push the destination start right by the same
            // amount, e.g. srcX = -4, dstX = 5 gives srcX = 0, dstX = 9.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        // Take into account of actual top left of source drawable surface.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcx2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcy2 = srcPicture.getDrawable().getHeight() + translation.y;

        // These offsets map source coordinates to destination coordinates; srcX = 0, dstX = 9
        // gives 9.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface) {
            int bx1 = box.getX1(); // x1
            int by1 = box.getY1(); // y1
            int bx2 = box.getX2(); // x2
            int by2 = box.getY2(); // y2

            // Intersect the box with the source footprint on the destination; with toDestX = 9 and
            // srcx2 = 30, x stays within [9, 39). An empty result skips the loops.
            if (bx1 < srcX + toDestX) {
                bx1 = srcX + toDestX;
            }
            if (by1 < srcY + toDestY) {
                by1 = srcY + toDestY;
            }
            if (bx2 > srcx2 + toDestX) {
                bx2 = srcx2 + toDestX;
            }
            if (by2 > srcy2 + toDestY) {
                by2 = srcy2 + toDestY;
            }

            for (int y = by1; y < by2; y++) {
                // Source index for the first pixel of the row, found by subtracting the offsets
                // from the destination coordinates; x only counts, while the two indexes carry the
                // position.
                int srcix = (y - toDestY) * srcStride + bx1 - toDestX;
                int dstix = y * dstStride + bx1;
                for (int x = bx1; x < bx2; x ++) {
                    // initial pixel value in src and destination
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    // final composed pixel value
                    int dr, dg, db;

                    // alpha ranges from [0,255]; both pictures are treated as opaque
                    int fa = 0;
                    int faDiv = 255;
                    // fa becomes 255 - 0 = 255, so the source channel carries full weight.
                    fa = fa > faDiv ? 0 : faDiv - fa;

                    int fb = 0;
                    int fbDiv = 255;
                    // fb stays 0 since it does not exceed 255, so the destination channels drop
                    // out.
                    if (fb > fbDiv) {
                        fb = fbDiv;
                    }

                    // Rounds to nearest: a red of 200 gives (200 * 255 + 127) / 255 = 200, so each
                    // channel is copied unchanged.
                    dr = ((((sv >>> 16) & 0xff) * fa + ((dv >>> 16) & 0xff) * fb +127 )/ 255);
                    if (dr > 0xff) {
                        dr = 0xff;
                    }

                    dg = (((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb + 127) / 255;
                    if (dg > 0xff) {
                        dg = 0xff;
                    }

                    db = (((sv) & 0xff) * fa + ((dv) & 0xff) * fb+127) / 255;
                    if (db > 0xff) {
                        db = 0xff;
                    }

                    // Writes the three channels back; bits 24 to 31 end up zero.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
                    srcix++;
                    dstix++;
                }
            }
        }
}
}
