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

/**
 * The source has no alpha channel, so
 *   Cs  + Cd * (1 - Aso)
 * reduces to Cs: the source is copied with red and blue swapped.
 */
public class ComposeOver implements IComposer{

    /**
     * Copies source pixels into the destination and swaps the red and blue bytes of each pixel.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcSurfaceOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer buf = surfaceOwner.getBuffer();
        int[] dst = (int[])buf.getRawStorage();

        /**
         * Length of the one line of buffer data
         */
        int dl = buf.getStorageStride();

        ISurfaceBuffer srcBuf = srcSurfaceOwner.getBuffer();
        int[] src = (int[])srcBuf.getRawStorage();

        /**
         * Length of the one line of image data
         */
        int sl = srcBuf.getStorageStride();

        // A null clip means the full extents of the destination drawable.
        if(dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is clamped to zero and the destination moves with it, so both
        // still refer to the same pixel pair.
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

        for(Box box : dstClipOnSurface) {
            int x = box.getX1();
            int y = box.getY1();
            int trmx = box.getX2();
            int trmy = box.getY2();

            // Limit the box to the translated source area. This keeps the source index from
            // stepping left of srcX or above srcY. An empty box leaves the loops with nothing to
            // do.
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

            for(;y<trmy;y++) {
                // Destination (y, x) reads source (y-yt, x-xt). Each buffer uses its own stride in
                // ints.
                six = (y-yt)*sl+(x-xt);
                dix = (y)*dl+x;

                for(int cx = x;cx<trmx;cx++) {
                    int cc = src[six];
                    int r,g,b;

                    // red channel
                    r = (cc>>>16)&0xff;

                    // green channel
                    g = (cc>>>8)&0xff;

                    // blue channel
                    b = (cc>>>0)&0xff;

                    // Example: 0x00112233 becomes 0x00332211. The top byte of the source pixel is
                    // dropped, so the written pixel always has zero there.
                    cc = (b<<16)|(g<<8)|(r<<0);

                    dst[dix] = cc;
                    six++;
                    dix++;
                }
            }
        }

    }

}
