/*
 * Darkens each destination pixel by the complement of a per-channel mask: every byte of the 24-bit
 * destination is multiplied by 255 minus the matching mask byte and divided by 255 with rounding.
 * The source picture's pixels are never read. Its size and surface translation, with the source
 * and destination offsets, only bound the area, which each box of the destination clip then cuts.
 * The mask is addressed from the destination origin, and its low byte pairs with the destination's
 * low byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeXor implements IComposer {

    /**
     * Mask pixels are read one int per pixel, with the image width as the row stride.
     */
    private final BufferedImage maskImage;

    /**
     * Keeps a reference to the mask image; its pixels are read again on each compose call.
     */
    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Writes results straight into the destination surface's int array, indexing it with clip-box
     * coordinates unchanged, so the boxes are taken as surface coordinates.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // BufferedImage.getData returns a copy of the raster, so each call copies the whole mask;
        // the cast requires an int-backed image.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source offset moves the destination start by the same amount, so the same
        // pixels stay paired; srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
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
        // Adding toDest maps a source coordinate to the destination; a destination coordinate
        // minus toDest gives the source one.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box:dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is trimmed to the source rectangle mapped into destination space. With srcX
            // 0, dstX 13, width 20 and no translation, x runs from 13 to at most 33. A box outside
            // it leaves dx1 >= dx2, and the loops then skip it.
            if (dx1 < (srcX + toDestX) )
                dx1 = (srcX + toDestX);
            if (dy1 < (srcY + toDestY) )
                dy1 = (srcY + toDestY);
            if (dx2 > (srcX2 + toDestX) )
                dx2 = (srcX2 + toDestX);
            if (dy2 > (srcY2 + toDestY) )
                dy2 = (srcY2 + toDestY);

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask origin is the adjusted destination offset, so its first row and column
                // line up with dstY and dstX.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // The factor is the complement of the mask byte, so mask 0 keeps the pixel and
                    // mask 255 clears it.
                    final int fbR = 255 - (mv & 255);
                    final int fbG = 255 - ((mv >>> 8) & 255);
                    final int fbB = 255 - ((mv >>> 16) & 255);

                    // Adding 127 rounds the division to the nearest value: destination 200 and
                    // mask 64 give (127 + 200 * 191) / 255 = 150.
                    final int dr = (127+(dv&255)*fbR) / 255;
                    final int dg = (127+((dv>>>8)&255)*fbG) / 255;
                    final int db = (127+((dv>>>16)&255)*fbB) / 255;

                    // The top byte is written as zero.
                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;


                    dstix++;
                    maskix++;
                }
            }


        }

    }
}
