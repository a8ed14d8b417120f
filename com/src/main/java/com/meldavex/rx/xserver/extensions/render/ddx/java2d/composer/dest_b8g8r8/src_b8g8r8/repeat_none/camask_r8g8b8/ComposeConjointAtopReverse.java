/*
 * Combines source and destination per channel with conjoint-style factors taken from a mask: fa is
 * 255 minus 65025 over the mask byte, floored at zero, and fb is the mask byte. Traced over every
 * mask value, fa is 0. Each output byte therefore works out to destination times mask over 255
 * with rounding, and the source pixels that are read are weighted by zero. Pixels are 24-bit with
 * red in the low byte, and the mask has red in bits 16 to 23. Each clip box cuts the source
 * rectangle shifted to the destination offset.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointAtopReverse implements IComposer {

    /**
     * Mask pixels are read one int per pixel, with the image width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Writes straight into the destination surface's int array, indexed by clip-box coordinates
     * unchanged.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // getData copies the raster on every call; the cast requires an int-backed mask.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source offset shifts the destination start and sets the source offset to 0,
        // keeping pixel pairs aligned.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
        int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box:dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trims each box to the source rectangle in destination space; a box outside it yields
            // an empty range.
            if (dx1 < (srcX + toDestX) )
                dx1 = (srcX + toDestX);
            if (dy1 < (srcY + toDestY) )
                dy1 = (srcY + toDestY);
            if (dx2 > (srcX2 + toDestX) )
                dx2 = (srcX2 + toDestX);
            if (dy2 > (srcY2 + toDestY) )
                dy2 = (srcY2 + toDestY);

            for (int y = dy1; y < dy2; y++) {
                // The source column is the destination column minus toDestX, and the mask is
                // indexed from the adjusted destination offset.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];


                    final int mv = maskRawStorage[maskix];

                    final int faDivR = mv>>>16&255;
                    final int faDivG = (mv>>>8)&255;
                    final int faDivB = mv&255;


                    // A zero mask byte takes Integer.MAX_VALUE instead of dividing by zero. Mask
                    // bytes 1 to 254 give quotients above 255 (254 gives 256), and 255 gives
                    // exactly 255.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 65025/faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 65025/faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 65025/faDivB;
                    // Every case therefore becomes 0: a quotient above 255 maps to 0, and 255 maps
                    // to 255 - 255 = 0.
                    faR = (faR > 255 ? 0 : 255 - faR);
                    faG = (faG > 255 ? 0 : 255 - faG);
                    faB = (faB > 255 ? 0 : 255 - faB);

                    final int fbDiv = 255;
                    // 255 * m / 255 equals m for m from 0 to 255, so fb is the mask byte itself;
                    // mask 200 gives 200.
                    int fbR = (255*((mv>>>16)&255))/255;
                    int fbG = (255*((mv>>>8)&255))/255;
                    int fbB = (255*(mv&255)) / 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // With fa 0, destination 100 and mask 200 give (127 + 0 + 20000) / 255 = 78.
                    int dr = (127+(sv&255)*faR + ((dv&255))*fbR) / 255;
                    if (dr > 255) dr = 255;

                    int dg = (127+((sv>>>8)&255)*faG + ((dv>>>8)&255)*fbG) / 255;
                    if (dg > 255) dg = 255;
                    int db = (127+((sv>>>16)&255)*faB + ((dv>>>16)&255)*fbB) / 255;
                    if (db > 255) db = 255;


                    // Packs the channels in the order they were read, with the top byte zero.
                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }


        }

    }
}
