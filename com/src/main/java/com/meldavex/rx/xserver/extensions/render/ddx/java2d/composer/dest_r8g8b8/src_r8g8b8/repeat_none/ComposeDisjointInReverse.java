/*
 * Rewrites destination pixels over the destination clip, limited to the rectangle the source would
 * cover at the given offset. The source buffer is never read; the source picture supplies only its
 * size and surface translation for clipping. With a destination weight of 255 each channel keeps
 * its value, so the net effect is clearing the top byte of each covered pixel.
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

public class ComposeDisjointInReverse  implements IComposer{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // One packed pixel per int, indexed as row * stride + column.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();


        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }   

        // start drawing from top left from position,
        // but this top left may not be the top left of destination.
        if (srcX < 0){
            // Move the destination start by the clamped amount: srcX = -5, dstX = 20 becomes srcX
            // = 0, dstX = 25.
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

        // Used only for clipping here, since no source index is derived.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface) {
            int bx1 = box.getX1(); // x1
            int by1 = box.getY1(); // y1
            int bx2 = box.getX2(); // x2
            int by2 = box.getY2(); // y2

            // Intersect with the source footprint; an empty intersection leaves nothing to loop
            // over.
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
                int dstix = y * dstStride + bx1;
                for (int x = bx1; x < bx2; x ++) {
                    // initial pixel value in destination
                    int dv = dstRawStorage[dstix];

                    // final composed pixel value
                    int dr, dg, db;

                    // alpha ranges from [0,255]; both pictures are treated as opaque
                    int fb = 0;
                    int fbDiv = 255;
                    // fb becomes 255 - 0 = 255.
                    fb = fb > fbDiv ? 0 : fbDiv - fb;

                    // A red of 100 gives (25500 + 127) / 255 = 100; the sum cannot exceed 255, so
                    // no clamp is used.
                    dr = (((dv >>> 16) & 0xff) * fb +127 )/ 255;

                    dg = ((((dv >>> 8) & 0xff) * fb + 127)) / 255;

                    db = ((((dv) & 0xff) * fb+127)) / 255;

                    // Writing back 24 bits zeroes bits 24 to 31.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
                    dstix++;
                }
            }
        }
}
}
