/*
 * Darkens each pixel of a packed 24-bit destination surface using a per-channel mask taken from an
 * ARGB image: each destination channel is multiplied by 255 minus the matching mask channel. The
 * source picture's pixels are never read. Its size and offset only limit the area that gets
 * written. compose first settles the clip and the offsets, then walks each clip box row by row and
 * writes the results straight into the destination's int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
     * Mask pixels are read as ARGB ints, with red in bits 16-23, green in 8-15 and blue in 0-7.
     * The image width is used as the row stride, so mask row y starts at y * width.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires int-array storage with one pixel per element; the stride is counted in
        // ints, so row y starts at y * dstStride.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires the mask to be backed by a DataBufferInt, otherwise it throws
        // ClassCastException.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the whole destination drawable, because the box loop below needs
        // a region to iterate.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance()
                                            .createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //go through src clip and decide region that should be affected
        if (srcX < 0) {
            // A negative source origin is moved onto the destination: srcX = -3 with dstX = 10
            // becomes srcX = 0, dstX = 13, so the first written column lines up with source column
            // 0.
            dstX -= srcX;

            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;

            srcY = 0;
        }


        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are the exclusive right and bottom source edges in surface coordinates; toDestX/Y
        // shift source coordinates onto the destination, so srcX + toDestX equals the adjusted
        // dstX.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each clip box is narrowed to the source rectangle mapped onto the destination; a box
            // wholly outside ends with dx1 >= dx2 or dy1 >= dy2, and the loops then write nothing.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }

            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // The mask is anchored at the adjusted (dstX, dstY), so its index is the pixel's
                // offset from that corner.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Destination bytes hold red low, green in bits 8-15 and blue in 16-23, so
                    // each factor pairs the ARGB mask channel with the matching destination byte.
                    int fbR = 255 - ((mv >>> 16) & 0xFF);
                    int fbG = 255 - ((mv >>> 8) & 0xFF);
                    int fbB = 255 - ((mv) & 0xFF);

                    // Adding 127 before dividing by 255 rounds to the nearest value: red 200 with
                    // mask red 100 gives fb 155 and (31000 + 127) / 255 = 122. The product stays
                    // at or below 255 * 255, so no cap is needed.
                    int dr = ((dv & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 127) / 255;

                    // Repacked in the destination's byte order with the top byte left zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }

}
