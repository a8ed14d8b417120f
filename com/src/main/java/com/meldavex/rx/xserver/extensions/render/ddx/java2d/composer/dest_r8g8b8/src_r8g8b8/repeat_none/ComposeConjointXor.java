/*
 * Composes a source picture onto a destination picture by writing into the int array from the
 * destination buffer's raw storage. Each box of the destination clip is shrunk to the area the
 * source covers once shifted to the destination offset, and only pixels inside that area are
 * visited; the source is never tiled. Both per-pixel weights work out to zero, so every visited
 * destination pixel becomes 0 even though source and destination values are read.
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

public class ComposeConjointXor  implements IComposer{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // One pixel per int, row-major, with the stride giving ints per row; the index arithmetic
        // below relies on this.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            // A null clip means the whole destination drawable extent.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }   

        // start drawing from top left from source,
        // but this top left may not be the top left of destination.
        if (srcX < 0){
            // A negative source start moves the destination start by the same amount: srcX = -3,
            // dstX = 10 becomes srcX = 0, dstX = 13.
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

        // Added to a source coordinate to give its destination coordinate: srcX = 2, dstX = 10
        // gives 8.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface) {
            int bx1 = box.getX1(); // x1
            int by1 = box.getY1(); // y1
            int bx2 = box.getX2(); // x2
            int by2 = box.getY2(); // y2

            // Clip the box to the source footprint [srcX + toDestX, srcx2 + toDestX); with toDestX
            // = 8, srcX = 2 and srcx2 = 22 that is columns 10 to 29. A box wholly outside leaves
            // x1 >= x2 or y1 >= y2 and draws nothing.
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
                // Source row start for destination column bx1: with toDestX = 8, bx1 = 10 maps to
                // source column 2. Both indexes then step one int per pixel.
                int srcix = (y - toDestY) * srcStride + bx1 - toDestX;
                int dstix = y * dstStride + bx1;
                for (int x = bx1; x < bx2; x ++) {
                    // initial pixel value in src and destination
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    // final composed pixel value
                    int dr, dg, db;

                    // alpha ranges from [0,255]; both pictures are treated as opaque
                    int fa = 255;
                    int faDiv = 255;
                    // 255 - 255 gives fa = 0; fb is computed the same way.
                    fa = fa > faDiv ? 0 : faDiv - fa;

                    int fb = 255;
                    int fbDiv = 255;
                    fb = fb > fbDiv ? 0 : fbDiv - fb;

                    // Adding 127 before dividing by 255 rounds to nearest; with both weights zero
                    // each channel is 127 / 255 = 0.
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

                    // Only bits 0 to 23 are set; the top byte is written as zero.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
                    srcix++;
                    dstix++;
                }
            }
        }
}
}
