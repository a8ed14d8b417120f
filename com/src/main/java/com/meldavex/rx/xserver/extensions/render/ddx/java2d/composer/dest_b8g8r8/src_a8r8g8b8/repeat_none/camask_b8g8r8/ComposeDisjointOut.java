/*
 * Writes the per-channel result of an a8r8g8b8 source, under a mask whose red, green and blue
 * bytes act separately, into a b8g8r8 destination, without repeating the source. compose fetches
 * the three raw int arrays and falls back to the destination drawable's extents when no clip is
 * given. It moves negative source offsets onto the destination and cuts each clip box to the
 * source's extent. Each pixel in the clamped boxes is overwritten without its old value being
 * read.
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
 * Per channel, this is the complement of ComposeDisjointIn. The source colour, scaled by the mask
 * channel, is kept where that channel is zero, which gives zero, and replaced by zero where it is
 * nonzero. Source alpha is not read.
 */
public class ComposeDisjointOut implements IComposer {

    /**
     * Mask image read through its int data buffer, with its width as row stride.
     */
    private final BufferedImage maskImage;


    public ComposeDisjointOut(BufferedImage maskImage) {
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

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative offset onto the destination keeps source indices non-negative; srcY -4
        // with dstY 0 becomes srcY 0 and dstY 4.
        if (srcX<0) {
            dstX-=srcX;
            srcX=0;
        }

        if (srcY<0) {
            dstY-=srcY;
            srcY=0;
        }

        // Boxes are clamped to dstX..srcX2+toDestX across and dstY..srcY2+toDestY down, which is
        // the source's area in destination coordinates.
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
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y=dy1;y<dy2;y++) {
                // The three rows start at different offsets: the box is in destination
                // coordinates, the source is shifted back by toDestX/toDestY, and the mask by
                // dstX/dstY.
                int srcix = (y-toDestY)*srcStride+(dx1-toDestX);
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                int x = dx1;
                while (x < dx2) {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    // Mask red is bits 0-7 and blue is bits 16-23, the same order the result is
                    // written in.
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

                    // A zero mask's MAX_VALUE is capped to weight 255; a nonzero mask gives 0/mask
                    // = 0 and keeps weight 0.
                    if ( faR > 255 ) faR = 255;
                    if ( faG > 255 ) faG = 255;
                    if ( faB > 255 ) faB = 255;

                    // Channel order swaps, so source red from bits 16-23 goes to bits 0-7. The
                    // source is scaled by its mask channel first, so weight 255 (mask 0) gives 0;
                    // weight 0 gives 127/255 = 0.
                    int dr = ((((((sv>>>16)&0xff)*maskR+127)/255)*faR)+127)/255;
                    int dg = ((((((sv>>>8)&0xff)*maskG+127)/255)*faG)+127)/255;
                    int db = (((((sv&0xff)*maskB+127)/255)*faB)+127)/255;

                    // Only bits 0-23 are set; the top byte becomes zero.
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
