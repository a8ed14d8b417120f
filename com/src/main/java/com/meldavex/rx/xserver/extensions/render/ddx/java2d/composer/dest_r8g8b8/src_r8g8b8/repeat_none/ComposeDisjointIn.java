/*
 * Copies source pixels onto the destination over the destination clip, restricted to the rectangle
 * covered by the source after shifting it to the destination offset. The source weight is 255 and
 * there is no destination term. Each covered pixel gets the source's red, green and blue with its
 * top byte cleared, and destination pixels are never read.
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

public class ComposeDisjointIn  implements IComposer{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Pixel storage is one int per pixel, row-major, stride ints per row.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer  posBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) posBuffer.getRawStorage();
        int srcStride = posBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }   

        // start drawing from top left from position,
        // but this top left may not be the top left of destination.
        if (srcX < 0){
            // A negative source coordinate is folded into the destination: srcX = -1, dstX = 7
            // gives srcX = 0, dstX = 8.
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

        // Maps source columns and rows to destination ones; with srcX = 0, dstX = 8, source column
        // 3 lands on column 11.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface) {
            int bx1 = box.getX1(); // x1
            int by1 = box.getY1(); // y1
            int bx2 = box.getX2(); // x2
            int by2 = box.getY2(); // y2

            // Trim the box to the source footprint; boxes with no overlap end with x1 >= x2 or y1
            // >= y2 and are skipped by the loops.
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
                // Start of this row in the source, found by taking the offsets back off the
                // destination coordinates.
                int srcix = (y - toDestY) * srcStride + bx1 - toDestX;
                int dstix = y * dstStride + bx1;
                for (int x = bx1; x < bx2; x ++) {
                    // initial pixel value in src
                    int sv = srcRawStorage[srcix];


                    // final composed pixel value
                    int dr, dg, db;

                    // alpha ranges from [0,255]; both pictures are treated as opaque
                    int fa = 0;
                    int faDiv = 255;
                    // fa turns into 255 - 0 = 255.
                    fa = fa > faDiv ? 0 : faDiv - fa;

                    // Without a destination term the sum is at most 255 * 255 + 127, so no clamp
                    // is needed; a red of 30 gives (7650 + 127) / 255 = 30.
                    dr = (((sv >>> 16) & 0xff) * fa +127 )/ 255;

                    dg = ((((sv >>> 8) & 0xff) * fa + 127)) / 255;

                    db = ((((sv) & 0xff) * fa+127)) / 255;

                    // Only 24 bits are written, so the top byte of each pixel becomes zero.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
                    srcix++;
                    dstix++;
                }
            }
        }
}
}
