/*
 * Sets every destination pixel inside the clip to zero, but only within the rectangle the offset
 * source would cover. The source picture gives only its size and surface translation. Its pixels
 * are never read. The destination buffer is changed in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeOut implements IComposer{

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer buf = surfaceOwner.getBuffer();

        // The cast needs the destination surface to store one int per pixel. Any other storage
        // type throws ClassCastException here.
        int[] dst = (int[])buf.getRawStorage();

        /**
         * Length of the one line of buffer data
         */
        int dl = buf.getStorageStride();

        // With no clip given, the clip becomes a region built from the destination drawable's
        // extents.
        if(dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to zero, and the destination origin is pushed by the
        // same amount so the pair stays matched. For example, srcX=-3, dstX=10 becomes srcX=0,
        // dstX=13.
        if(srcX<0) {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        /**
         * Maximum X coordinate of the source
         */
        int xtrmX = srcPicture.getDrawable().getWidth() + surfaceTranslation.x;

        /**
         * Maximum y coordinate of the source
         */
        int xtrmY = srcPicture.getDrawable().getHeight() + surfaceTranslation.y;

        /**
         * Translation from the source coordinate system to the destination coordinate system
         */
        int xt = dstX - srcX;

        /**
         * Translation from the source coordinate system to the destination coordinate system
         */
        int yt = dstY - srcY;

        // Each box is cut to the rectangle from (dstX, dstY) to (xtrmX+xt, xtrmY+yt), because
        // srcX+xt equals dstX. With srcX=0, dstX=13, width 20 and zero translation, a box spanning
        // x 0..50 becomes 13..33, which is 20 pixels.
        for(Box box : dstClipOnSurface) {
            int x = box.getX1();
            int y = box.getY1();
            int trmx = box.getX2();
            int trmy = box.getY2();

            if(x<srcX+xt) x=srcX+xt;
            if(y<srcY+yt) y=srcY+yt;
            if(trmx>xtrmX + xt) trmx = xtrmX + xt;
            if(trmy>xtrmY + yt) trmy = xtrmY + yt;

            /**
             * Destination buffer index
             */
            int dix;

            // If clamping leaves y at or past trmy, or x at or past trmx, neither loop runs and
            // the box writes nothing.
            for(;y<trmy;y++) {
                // Rows lie dl ints apart in the flat array. With dl=640, y=2 and x=5, the row
                // start is 1285.
                dix = (y)*dl+x;

                for(int cx = x;cx<trmx;cx++) {
                    // Zero clears all four bytes of the pixel int, the top byte included.
                    dst[dix] = (0x00);
                    dix++;
                }
            }
        }
    }

}
