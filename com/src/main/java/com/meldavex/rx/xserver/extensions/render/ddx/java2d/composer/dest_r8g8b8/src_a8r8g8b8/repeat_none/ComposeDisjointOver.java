/*
 * Blends the source over an RGB destination buffer within the clip area that the source covers.
 * Each output channel is the source channel plus the destination channel scaled by 255 minus the
 * source alpha, capped at 255. Reads and writes go directly into the int arrays behind both
 * drawables, one row of the cut clip box at a time.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointOver implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        //composite the two pictures

        IDDXDrawable ddxSurfaceDestination = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable ddxSurfaceSource = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer bufferDestinaton = ddxSurfaceDestination.getBuffer();
        // The storage is cast to int[], so the surface must be backed by ints. A pixel's index is
        // y * stride + x, with the stride counted in ints.
        int[] dstPixels = (int[]) bufferDestinaton.getRawStorage();
        int dstStride = bufferDestinaton.getStorageStride();

        ISurfaceBuffer bufferSource = ddxSurfaceSource.getBuffer();
        int[] srcPixels = (int[]) bufferSource.getRawStorage();
        int srcStride = bufferSource.getStorageStride();

        if (dstClipOnSurface == null) {
            //set the clip rectangle to the entire surface size
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative source origin to zero and shifting dstX by the same amount keeps each
        // source column aimed at the same destination column.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point p = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()+p.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+p.y;

        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for(Box b : dstClipOnSurface) {
            int dx1 = b.getX1();
            int dy1 = b.getY1();

            int dx2 = b.getX2();
            int dy2 = b.getY2();

            // The clip box start is raised to where the source begins on the destination; a box
            // lying wholly outside the source produces empty loops.
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;

            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y=dy1 ; y < dy2 ; y++) {
                // For dx1 10 and toDestX 8, the first source column read on each row is 2.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                int px;
                for (int x=dx1 ; x < dx2 ; x++) {
                    int srcPx = srcPixels[srcix];
                    int dstPx = dstPixels[dstix];

                    //calculate FB
                    int FB;
                    // FB is 255 minus alpha: alpha 128 gives 127.
                    FB = 255 * (255 - (srcPx >>> 24)) / 255;
                    if (FB > 255) FB = 255;

                    //combine
                    int R, G, B;
                    // The source channel enters at full weight, so the sum can reach 510 and needs
                    // the cap. For example, source 100, destination 200 and alpha 128 give (25500
                    // + 25400 + 127) / 255 = 200.
                    R = ((((srcPx >>> 16) & 0xFF ) * 255) + (((dstPx >>> 16) & 0xFF ) * FB) + 255 / 2) / 255;
                    if (R > 255) R = 255;
                    G = ((((srcPx >>> 8) & 0xFF ) * 255) + (((dstPx >>> 8) & 0xFF ) * FB) + 255 / 2) / 255;
                    if (G > 255) G = 255;
                    B = (((srcPx & 0xFF ) * 255) + ((dstPx & 0xFF ) * FB) + 255 / 2) / 255;
                    if (B > 255) B = 255;

                    // The packed result has a zero top byte, so no alpha is stored in the
                    // destination.
                    px = (R << 16) | (G << 8) | (B);
                    dstPixels[dstix] = px;

                    srcix++;
                    dstix++;
                }
            }
        }


    }
}
