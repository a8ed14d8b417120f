/*
 * Scales the pixels of an int-per-pixel destination surface by a 1-bit source and an int-per-pixel
 * mask image, over each box of the destination clip. The call fetches the destination ints, the
 * source bit words and the mask ints, then moves a negative source origin onto the destination
 * origin. For each clip box it trims the box to the source extent and walks it row by row.
 * Destination, mask and source indices are derived once per row and stepped together along it, and
 * the mask shares its origin with dstX and dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * Component-alpha mask composer for a b8g8r8 destination. Each destination channel is scaled by the
 * source bit times the matching mask channel. Only the source bits are read, and the source size
 * and translation bound the area.
 */
public class ComposeConjointInReverse implements IComposer {

    /**
     * Read through a DataBufferInt cast, so it must be backed by int storage; its width is used as
     * the mask row length.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source row length in bits: the storage stride counts ints, and each int packs 32 one-bit
        // pixels.
        int srcStride = srcBuffer.getStorageStride()<<5;

        DataBufferInt maskDataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        final int[] maskRawStorage = maskDataBuffer.getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative source origin to 0 moves the destination origin by the same amount, so
        // source and destination pixels stay paired: srcX -3 with dstX 10 becomes srcX 0 with dstX
        // 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding this offset turns a source coordinate into a destination one, so the source range
        // from srcX to srcX2 becomes the limit for each box.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clip the box to the source extent in destination coordinates
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY)dy2 = srcY2+toDestY;

            for (int y = dy1 ; y < dy2 ; y++) {
                int dstix = (y*dstStride) + dx1;
                int maskix = ((y - dstY)*maskStride) + (dx1-dstX);

                for (int x = dx1 ; x < dx2 ; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    // With fbDiv at 255 each factor reduces to the source bit times one mask
                    // channel, so a clear bit gives 0 for all three.
                    int fbDiv = 255;
                    int fbR = (fbDiv*sv*((mv >>> 16) & 0xFF))/255;
                    int fbG = (fbDiv*sv*((mv >>> 8) & 0xFF))/255;
                    int fbB = (fbDiv*sv*(mv & 0xFF))/255;

                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Mask red scales the low byte and mask blue the byte at bits 16-23, rounded.
                    // With the source bit set, dest 200 with mask 128 gives (200*128+127)/255 =
                    // 100.
                    int dr = (((dv&0xFF)*(fbR) + 0x7F)/255);
                    int dg = (((dv >>>8)&0xFF)*(fbG) + 0x7F)/255;
                    int db = (((dv >>> 16)&0xFF)*(fbB) + 0x7F)/255;

                    // Bits 24 to 31 of the stored pixel are always written as zero, and with a
                    // clear source bit the whole pixel becomes 0, since (d*0+127)/255 is 0.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
