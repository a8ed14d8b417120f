/*
 * Blends a source picture into the destination through a per-channel mask. Each output byte is
 * source times mask plus destination times 255 minus mask, over 255 with rounding, so mask 255
 * gives the source and mask 0 keeps the destination. Pixels are 24-bit with red in the low byte,
 * while the mask is read with red in bits 16 to 23 and blue in the low byte. The area is the
 * source rectangle moved to the destination offset and cut by each clip box. Source and mask
 * indexes advance with the destination index along each row.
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

public class ComposeAtop implements IComposer {

    /**
     * Mask pixels are read one int per pixel, with the image width as the row stride and the
     * destination offset as the origin.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Results are written straight into the destination surface's int array, indexed by clip-box
     * coordinates unchanged.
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

        // A negative source offset shifts the destination start by the same amount and sets the
        // source offset to 0, keeping pixel pairs aligned.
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

            // Each box is trimmed to the source rectangle in destination space; a box that misses
            // it ends with dx1 >= dx2 and draws nothing.
            if (dx1 < (srcX + toDestX) )
                dx1 = (srcX + toDestX);
            if (dy1 < (srcY + toDestY) )
                dy1 = (srcY + toDestY);
            if (dx2 > (srcX2 + toDestX) )
                dx2 = (srcX2 + toDestX);
            if (dy2 > (srcY2 + toDestY) )
                dy2 = (srcY2 + toDestY);

            for (int y = dy1; y < dy2; y++) {
                // The source coordinate is the destination coordinate minus toDest; with toDestX
                // 13, destination column 15 reads source column 2.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // The mask is indexed from the adjusted dstX and dstY.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];

                    final int mv = maskRawStorage[maskix];

                    // The red weight comes from bits 16 to 23 of the mask, while red sits in the
                    // low byte of the pixels. Mask 0x00FF0000 gives fbR 0, so red comes wholly
                    // from the source, and green and blue keep the destination.
                    final int fbR = 255 - ((mv>>>16) & 255);
                    final int fbG = 255 - ((mv>>>8) & 255);
                    final int fbB = 255 - (mv & 255);

                    // The source is weighted by the mask channel and the destination by its
                    // complement, so the sum stays within 255; the result is still clamped.
                    // Example: source 200, destination 100 and factor 255 give (0 + 25500 +
                    // 127) / 255 = 100.
                    int dr = ((255-fbR)*(sv&255)+(dv&255)*fbR + 127) / 255;
                    if (dr > 255)
                        dr = 255;
                    int dg = ((255-fbG)*((sv>>>8)&255)+((dv>>>8)&255)*fbG + 127) / 255;
                    if (dg > 255)
                        dg = 255;
                    int db = ((255-fbB)*((sv>>>16)&255)+((dv>>>16)&255)*fbB + 127)  / 255;
                    if (db > 255)
                        db = 255;

                    // Packs the channels back in source order with the top byte zero.
                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }


        }

    }
}
