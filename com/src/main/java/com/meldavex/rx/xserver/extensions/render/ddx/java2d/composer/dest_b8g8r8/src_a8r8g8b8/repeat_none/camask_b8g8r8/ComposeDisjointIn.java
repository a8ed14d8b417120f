/*
 * Composites an a8r8g8b8 source onto a b8g8r8 destination under a mask whose red, green and blue
 * bytes act separately, without repeating the source. compose fetches the raw int arrays of the
 * destination, source and mask, falls back to the destination drawable's extents when no clip is
 * given, and moves negative source offsets onto the destination. Each clip box is then cut to the
 * part the source covers. Every pixel in it is overwritten from the source and mask alone, and the
 * old destination value is never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Per channel, keeps the source colour scaled by the matching mask channel where that channel is
 * nonzero and writes zero where it is zero; source alpha is never read.
 */
public class ComposeDisjointIn implements IComposer {

    /**
     * Mask pixels come from this image; its red, green and blue bytes weight the matching result
     * channels.
     */
    private final BufferedImage maskImage;


    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The cast needs an int-backed image, and the image width is used as the row stride, one
        // int per mask pixel.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is moved onto the destination: srcX -3 with dstX 10 becomes
        // srcX 0 and dstX 13, so reading starts at source column 0.
        if (srcX<0) {
            dstX-=srcX;
            srcX=0;
        }

        if (srcY<0) {
            dstY-=srcY;
            srcY=0;
        }

        // srcX2 and srcY2 are the source's far edges on its surface, and toDestX/toDestY map
        // source coordinates to destination ones; width 50, translation 0, srcX 10 and dstX 100
        // give toDestX 90 and columns 100..139.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for( Box box : dstClipOnSurface ) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // A box that clamps to dx1 >= dx2 or dy1 >= dy2 is skipped by the loops below.
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y=dy1;y<dy2;y++) {
                // The mask is addressed from dstX/dstY, so mask column 0 lines up with the first
                // destination column a clamped box can start at.
                int srcix = (y-toDestY)*srcStride+(dx1-toDestX);
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                int x = dx1;
                while (x < dx2) {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    int maskR = mv & 0xff;
                    int maskG = (mv>>>8) & 0xff;
                    int maskB = (mv>>>16) & 0xff;

                    int faDivR = maskR;
                    int faDivG = maskG;
                    int faDivB = maskB;

                    // destination has no alpha channel, so (1 - dst alpha) is zero
                    int faR = faDivR==0 ? Integer.MAX_VALUE : 0/faDivR;
                    int faG = faDivG==0 ? Integer.MAX_VALUE : 0/faDivG;
                    int faB = faDivB==0 ? Integer.MAX_VALUE : 0/faDivB;

                    // MAX_VALUE stands for a zero mask and maps to weight 0; a nonzero mask gives
                    // 0/mask = 0 and so weight 255.
                    faR = faR>255 ? 0 : 255-faR;
                    faG = faG>255 ? 0 : 255-faG;
                    faB = faB>255 ? 0 : 255-faB;

                    // Source red (bits 16-23), scaled by its mask channel, lands in destination
                    // bits 0-7; at weight 255, 200 with mask 255 gives (51000+127)/255 = 200.
                    int dr = ((((((sv>>>16)&0xff)*maskR+127)/255)*faR)+127)/255;
                    int dg = ((((((sv>>>8)&0xff)*maskG+127)/255)*faG)+127)/255;
                    int db = (((((sv&0xff)*maskB+127)/255)*faB)+127)/255;

                    // The top byte of the destination int is always written as zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    ++x;
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }

        }
    }
}
