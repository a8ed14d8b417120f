/*
 * Scales a b8g8r8 destination in place by weights built from a source's alpha and a mask whose
 * red, green and blue bytes act separately, without repeating the source. compose fetches the raw
 * int arrays of the destination, mask and source, and uses the destination drawable's extents when
 * no clip is given. It also moves negative source offsets onto the destination. Each clip box is
 * cut to the source's extent in destination coordinates, and each pixel's three channels are
 * weighted and written back.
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
 * Scales each destination channel by the source alpha times the matching mask channel. The source
 * picture also supplies the clip rectangle and offsets; only its alpha is read.
 */
public class ComposeDisjointInReverse implements IComposer {

    /**
     * Supplies the per-channel mask; its width is also taken as the mask row stride.
     */
    private final BufferedImage maskImage;


    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets shift the destination start instead, so srcX -2 with dstX 5
        // becomes srcX 0 and dstX 7.
        if (srcX<0) {
            dstX-=srcX;
            srcX=0;
        }

        if (srcY<0) {
            dstY-=srcY;
            srcY=0;
        }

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
            // The left and top limits equal dstX and dstY, and the right and bottom ones are the
            // source's far edges plus toDestX/toDestY; an empty result skips the box.
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y=dy1;y<dy2;y++) {
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                // The source index is needed only for its alpha byte, but it must advance in step
                // with the others so each pixel sees its own source alpha.
                int srcix = (y-toDestY)*srcStride+(dx1-toDestX);

                int x = dx1;
                while (x < dx2) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // >>> shifts in zeros, so sa stays in 0..255 even when the top bit is set.
                    int sa = srcRawStorage[srcix]>>>24;

                    int maskR = mv & 0xff;
                    int maskG = (mv>>>8) & 0xff;
                    int maskB = (mv>>>16) & 0xff;

                    int fbDivR = 255;
                    int fbDivG = 255;
                    int fbDivB = 255;

                    // sa*mask/255 truncates before the subtraction: sa 255 with mask 128 gives
                    // 255-128 = 127 here, and weight 128 after the flip below.
                    int fbR = (255*(255-sa*maskR/255))/(255);
                    int fbG = (255*(255-sa*maskG/255))/(255);
                    int fbB = (255*(255-sa*maskB/255))/(255);
                    
                    // Together with the line above this reduces to the source alpha times the mask
                    // value over 255; the >255 branch is never taken.
                    fbR = fbR>255 ? 0 : 255-fbR;
                    fbG = fbG>255 ? 0 : 255-fbG;
                    fbB = fbB>255 ? 0 : 255-fbB;

                    // Channels are read and written in place in b8g8r8 order; 200 with mask 128
                    // under an opaque source gives (25600+127)/255 = 100.
                    int dr = (((dv&0xff)*fbR)+127)/255;
                    int dg = ((((dv>>>8)&0xff)*fbG)+127)/255;
                    int db = ((((dv>>>16)&0xff)*fbB)+127)/255;

                    // Bits 24-31 of the destination int are written as zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    ++x;
                    ++dstix;
                    ++maskix;
                    ++srcix;
                }
            }

        }
    }


}
