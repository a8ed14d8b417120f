/*
 * Runs a per-pixel compose over the destination clip, limited to the rectangle the source covers
 * after shifting it to the destination offset. The source weight stays 0 and the destination
 * weight is 255. Each covered destination pixel keeps its own red, green and blue, and the rewrite
 * only clears its top byte. Source pixels are read but contribute nothing.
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

public class ComposeDisjointAtopReverse implements IComposer{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Packed one pixel per int; index = row * stride + column.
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
            // Shift the destination by the negative source offset so the mapping still holds: srcX
            // = -2, dstX = 0 becomes srcX = 0, dstX = 2.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        // Take into account of actual top left of source drawable surface.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive right and bottom edges of the source, which bound the composed area.
        int srcx2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcy2 = srcPicture.getDrawable().getHeight() + translation.y;

        // With srcX = 0 and dstX = 2, a source column c lands at destination column c + 2.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface) {
            int bx1 = box.getX1(); // x1
            int by1 = box.getY1(); // y1
            int bx2 = box.getX2(); // x2
            int by2 = box.getY2(); // y2

            // Clamp the box to where source pixels exist; e.g. box x from 0 to 100 with toDestX =
            // 2 and srcx2 = 50 becomes 2 to 52. If no overlap remains, the row and column loops do
            // not run.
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
                // The source index mirrors the destination index after removing the offsets, so
                // both advance in step along the row.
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
                    // fa is 0 and does not exceed 255, so the clamp leaves it at 0.
                    if (fa > faDiv) {
                        fa = faDiv;
                    }

                    int fb = 0;
                    int fbDiv = 255;
                    // fb turns into 255 - 0 = 255, the full destination weight.
                    fb = fb > fbDiv ? 0 : fbDiv - fb;

                    // A red of 90 yields (90 * 255 + 127) / 255 = 90, so each destination channel
                    // is rewritten with its own value.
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

                    // The result holds only 24 bits, so the destination's top byte becomes zero.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
                    srcix++;
                    dstix++;
                }
            }
        }
}
}
