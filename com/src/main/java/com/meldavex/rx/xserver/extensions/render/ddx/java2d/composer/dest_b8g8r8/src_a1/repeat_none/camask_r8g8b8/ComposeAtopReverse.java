/*
 * For every destination pixel inside both the clip and the placed source rectangle, multiplies
 * each destination channel by the source bit times the matching mask channel, divided by 255 with
 * rounding. The clip defaults to the whole destination drawable, and a negative source origin is
 * absorbed by moving the destination start. Destination and mask rows are addressed in ints,
 * source rows in bits, and results are stored back into the destination array.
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
 * Scales a b8g8r8 destination by the source bit times the mask, channel by channel. Only the source
 * bits are read, and the source size bounds the area.
 */
public class ComposeAtopReverse implements IComposer {
    /**
     * Mask image read through its raster's int data, with its width used as the row length.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The stride in ints times 32 gives the source row length in bits, since each source int
        // holds 32 pixels.
        int srcStride = srcBuffer.getStorageStride()<<5;
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX<0) {
            dstX-=srcX;
            srcX=0;
        }

        // Same trim as for x: srcY -2 with dstY 5 becomes srcY 0 with dstY 7, so source rows above
        // 0 are skipped.
        if (srcY<0) {
            dstY-=srcY;
            srcY=0;
        }

        // The right and bottom bounds add the translation reported for the source picture to its
        // drawable size; the left and top bounds stay at srcX and srcY.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX+toDestX) {
                dx1 = srcX+toDestX;
            }

            if (dy1 < srcY+toDestY) {
                dy1 = srcY+toDestY;
            }

            if (dx2 > srcX2+toDestX) {
                dx2 = srcX2+toDestX;
            }

            if (dy2 > srcY2+toDestY) {
                dy2 = srcY2+toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride+dx1;
                // Mask column 0 sits at dstX, so a box starting at x 15 with dstX 13 begins at
                // mask column 2.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;
                    // fb is the source bit times the mask channel. Under a set bit, mask 64 on a
                    // destination value of 200 gives (200*64+127)/255 = 50, and mask 255 keeps the
                    // channel; a clear bit clears it.
                    int fbR = sv * ((mv>>>16)    &0xff);
                    int fbG = sv * ((mv>>> 8)    &0xff);
                    int fbB = sv * ((mv    )     &0xff);

                    // Adding 127 before dividing by 255 rounds to nearest; a value of 100 with a
                    // factor of 128 gives 12927/255 = 50.
                    int dr = (((dv) & 0xff) * fbR+127)/255;
                    int dg = (((dv>>>8) & 0xff) * fbG+127)/255;
                    int db = (((dv>>>16) & 0xff) * fbB+127)/255;

                    // Channels go back to the bit positions they were read from, and the top byte
                    // is cleared.
                    dstRawStorage[dstix]=db<<16 | dg<<8 | dr;
                }
            }
        }
    }
}
