/*
 * Fills the part of the clip covered by the offset source rectangle with zero-valued pixels. The
 * rectangle comes from the source's width, height and surface translation. Source pixel data is
 * never read. Destination pixels outside that rectangle, or outside the clip, keep their values.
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

public class ComposeOutReverse implements IComposer{

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer buf = surfaceOwner.getBuffer();

        // The destination storage must be an int array, one element per pixel. Otherwise the cast
        // throws ClassCastException.
        int[] dst = (int[])buf.getRawStorage();

        /**
         * Length of the one line of buffer data
         */
        int dl = buf.getStorageStride();

        // A null clip is replaced by a region made from the destination drawable's extents, so the
        // whole drawable is eligible.
        if(dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Shifting both origins keeps the source-to-destination mapping while starting the source
        // at zero. For example, srcY=-4, dstY=6 becomes srcY=0, dstY=10.
        if(srcX<0) {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The translation is added only to the far edges xtrmX and xtrmY. The near edges stay at
        // the destination origin.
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

        // The four clamps intersect each clip box with the destination rectangle. For example,
        // dstX=5, xt=5, width 8 and zero translation cut a box spanning x 0..100 down to 5..13.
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

            // A box lying wholly outside the rectangle leaves y >= trmy or x >= trmx after
            // clamping, so nothing is written.
            for(;y<trmy;y++) {
                // The index is the row times the stride in ints, plus the column.
                dix = (y)*dl+x;

                for(int cx = x;cx<trmx;cx++) {
                    // Writing zero makes every byte of the pixel int zero.
                    dst[dix] = (0x00);
                    dix++;
                }
            }
        }
    }

}
