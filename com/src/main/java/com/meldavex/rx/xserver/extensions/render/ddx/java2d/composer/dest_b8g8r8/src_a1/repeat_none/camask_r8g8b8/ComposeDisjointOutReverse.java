/*
 * Darkens destination pixels under set bits of a one-bit source by the component-alpha mask; under
 * a clear bit each channel keeps its value, and bits 24 to 31 of every written pixel come out 0.
 * compose reads the destination's int pixels and the source's packed bit rows from the two
 * pictures' surface buffers, and takes the mask as a plain int array. It then maps each
 * destination pixel in each clip box, once that box is cut to the placed source rectangle, back to
 * one source bit and one mask pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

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
 * DisjointOutReverse - "dest" 'out' "src"
 */
public class ComposeDisjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Multiplies each destination channel by 255 minus the source bit times the matching mask
     * channel, over 255. The mask's bits 16 to 23 pair with the destination's low byte, and its low
     * byte pairs with the destination's bits 16 to 23.
     */
    @Override
    public void compose(
                         Picture srcPicture, Picture dstPicture,
                         Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The source stride is in ints per row, and shifting it by 5 turns it into bits per row,
        // since each int holds 32 pixels.
        int srcStride = srcBuffer.getStorageStride()<<5;

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask is indexed as rows of exactly its width, with one int per pixel.
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative source origin to 0 also moves the destination origin, so toDestX and
        // toDestY keep the same offset and only the start of the placed source changes.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are the source's right and bottom edges in surface coordinates, with the picture's
        // translation added.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask column 0 and row 0 line up with dstX and dstY, after any shift made above.
                int maskix = ((y - dstY) * maskStride) +  (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    // For srcix 37 this reads int 1 and shifts right by 26, which picks the sixth
                    // bit from the top.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    int fbDiv = 255;

                    // 255 * (255 - sv*m) / 255 is exactly 255 - sv*m, so fb stays within 0..255;
                    // for example, mask 64 under a set source bit gives 191.
                    int fbR =  255 * (255 - sv * ((mv >>> 16) & 0xff)) / 255;
                    int fbG =  255 * (255 - sv * ((mv >>> 8) & 0xff)) / 255;
                    int fbB =  255 * (255 - sv * ((mv) & 0xff)) / 255;

                    if (fbR > 255)     fbR = 255;
                    if (fbG > 255)     fbG = 255;
                    if (fbB > 255)     fbB = 255;


//                     dst.R = dst.R * B
                    int dr = ((((dv & 0xff) * fbR) +127) / 255);    //Normalize by DIV_255
                    int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
                    int db = ((((dv >>> 16) & 0xff) * fbB) + 127) / 255;


                    dstRawStorage[dstix] = (((db & 0xff) << 16)) | (((dg & 0xff) << 8)) | ((dr & 0xff));
                }
            }
        }
    }
}
