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
 * Blends source and destination per channel with a source factor of zero. The result keeps each
 * destination channel and clears the top byte.
 */
public class ComposeSaturate implements IComposer{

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

        // A negative source origin is clamped to zero and the destination moves with it.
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

            // Limit the box to the translated source area, so six stays within the source rows and
            // columns. An empty box skips the loops.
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
                // Destination (y, x) pairs with source (y-yt, x-xt). Each buffer uses its own
                // stride in ints.
                six = (y-yt)*sl+(x-xt);
                dix = (y)*dl+x;

                for(int cx = x;cx<trmx;cx++) {
                    // Source channels are read here but multiplied by fa, which is zero.
                    int cc = src[six];
                    int cd = dst[dix];

                    int r,g,b,rd,gd,bd;

                    // source color
                    // red channel
                    r = (cc>>>16)&0xff;

                    // green channel
                    g = (cc>>>8)&0xff;

                    // blue channel
                    b = (cc>>>0)&0xff;


                    // destination color
                    // red channel
                    rd = (cd>>>0)&0xff;

                    // green channel
                    gd = (cd>>>8)&0xff;

                    // blue channel
                    bd = (cd>>>16)&0xff;

                    int faDiv = 255;
                    // the destination has no alpha channel and is treated as opaque
                    int fa = 0;
                    if(fa>255) fa = 255;

                    // With fa at zero, each channel is (255*d+127)/255, which equals d. For
                    // example, rd=200 gives 51127/255 = 200. Since d is at most 255, the result
                    // never exceeds 255 and the clamps do not change it.
                    r = (((r)*fa + 255 * (rd)+127)/255);
                    if(r>255) r = 255;
                    g = (((g)*fa + 255 * (gd)+127)/255);
                    if(g>255) g = 255;
                    b = (((b)*fa + 255 * (bd)+127)/255);
                    if(b>255) b = 255;
                    // Channels go back to their destination positions. The top byte becomes zero.
                    cc = (b<<16)|(g<<8)|(r<<0);

                    dst[dix] = cc;
                    six++;
                    dix++;
                }
            }
        }

    }

}
