/*
 * Rewrites each destination pixel inside the clip, within the rectangle the offset source would
 * cover. It unpacks the pixel's low three bytes and packs them back into the same positions.
 * Source pixels are never read. The source picture sets only the rectangle's size and far edges,
 * through its width, height and surface translation.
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

public class ComposeOverReverse implements IComposer{

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer buf = surfaceOwner.getBuffer();

        // The cast requires int-per-pixel storage on the destination and throws ClassCastException
        // otherwise.
        int[] dst = (int[])buf.getRawStorage();

        /**
         * Length of the one line of buffer data
         */
        int dl = buf.getStorageStride();

        // A missing clip defaults to a region over the destination drawable's extents.
        if(dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The destination origin moves by the amount the negative source origin is raised to zero.
        // For example, srcX=-2, dstX=7 becomes srcX=0, dstX=9.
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

        // The clamps keep x in [dstX, xtrmX+xt) and y in [dstY, xtrmY+yt). A box outside that
        // rectangle ends up empty and the loops skip it.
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

            for(;y<trmy;y++) {
                // With stride dl=100, y=3 and x=10, the first pixel touched in the row is index
                // 310. The row then advances one int per column.
                dix = (y)*dl+x;

                for(int cx = x;cx<trmx;cx++) {
                    int r,g,b,cc;

                    // The value is read from the destination itself. r is taken from bits 0-7, g
                    // from bits 8-15 and b from bits 16-23.
                    cc = dst[dix];
                    // red channel
                    r = (cc&0xff);

                    // green channel
                    g = ((cc>>>8)&0xff);

                    // blue channel
                    b = ((cc>>>16)&0xff);

                    // b goes back to bit 16 and r to bit 0, the same places they were read from.
                    // So 0xFF332211 becomes 0x00332211: the colour bytes are kept and the top byte
                    // becomes zero.
                    cc = (b<<16)|(g<<8)|(r<<0);

                    // The result is stored at the index it was read from, so each pixel is visited
                    // once per box.
                    dst[dix] = cc;
                    dix++;
                }
            }
        }
    }

}
