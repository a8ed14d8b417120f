/*
 * Copies source pixels into the destination over the part of the clip the offset source rectangle
 * covers. On the way, the byte in bits 16-23 swaps places with the byte in bits 0-7. Both buffers
 * are read as flat int arrays, each with its own stride. Each destination row start is mapped back
 * to a source index by subtracting xt and yt, then both indices advance together. Nothing is
 * blended: the destination's earlier contents in that area are overwritten.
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

public class ComposeSrc implements IComposer{

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        // The source drawable's own buffer is read, so the source must expose a surface buffer
        // too.
        IDDXDrawable srcSurfaceOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer buf = surfaceOwner.getBuffer();
        int[] dst = (int[])buf.getRawStorage();

        /**
         * Length of the one line of buffer data
         */
        int dl = buf.getStorageStride();

        ISurfaceBuffer srcBuf = srcSurfaceOwner.getBuffer();
        // Like the destination, the source storage must be an int array, one element per pixel, or
        // the cast throws ClassCastException.
        int[] src = (int[])srcBuf.getRawStorage();

        /**
         * Length of the one line of image data
         */
        int sl = srcBuf.getStorageStride();

        // Without a clip, the destination drawable's extents become the region.
        if(dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Raising a negative srcX to zero while adding the same amount to dstX skips the source
        // columns left of zero. For example, srcX=-3, dstX=10 becomes srcX=0, dstX=13, so
        // destination column 13 reads source column 0.
        if(srcX<0) {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The translation enlarges or shifts only the far edges xtrmX and xtrmY.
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

        for(Box box : dstClipOnSurface) {
            int x = box.getX1();
            int y = box.getY1();
            int trmx = box.getX2();
            int trmy = box.getY2();

            // The clamps limit each box to [dstX, xtrmX+xt) by [dstY, xtrmY+yt). With xt=13, width
            // 20 and zero translation, x runs 13..33 at most.
            if(x<srcX+xt) x=srcX+xt;
            if(y<srcY+yt) y=srcY+yt;
            if(trmx>xtrmX + xt) trmx = xtrmX + xt;
            if(trmy>xtrmY + yt) trmy = xtrmY + yt;

            /**
             * Destination buffer index
             */
            int dix;

            /**
             * Image buffer index
             */
            int six;

            // If clamping empties the box, this loop and the column loop do not run, and no pixel
            // is read or written.
            for(;y<trmy;y++) {
                // Subtracting the translation maps a destination point back to source coordinates.
                // With xt=13, yt=0, sl=20 and destination point (13, 4), six is 4*20+0=80.
                six = (y-yt)*sl+(x-xt);
                // The destination row start uses the destination stride dl, which can differ from
                // sl.
                dix = (y)*dl+x;

                for(int cx = x;cx<trmx;cx++) {
                    int cc = src[six];
                    // red channel
                    int r = (cc>>>16)&0xff;

                    // green channel
                    int g = (cc>>>8)&0xff;

                    // blue channel
                    int b = (cc>>>0)&0xff;

                    // Red moves to bits 0-7 and blue to bits 16-23. For example, 0x7F112233 gives
                    // r=0x11, g=0x22, b=0x33 and packs to 0x00332211, with the top byte dropped.
                    cc = (b<<16)|(g<<8)|(r<<0);

                    dst[dix] = cc;
                    // Both indices step by one per pixel, so each clamped row reads and writes
                    // runs of the same length.
                    six++;
                    dix++;
                }
            }
        }
    }

}
