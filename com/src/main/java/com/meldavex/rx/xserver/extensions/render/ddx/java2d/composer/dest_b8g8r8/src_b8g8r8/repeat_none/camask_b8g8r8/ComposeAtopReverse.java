/*
 * Scales each pixel of a packed 24-bit destination by a per-channel mask stored in the same byte
 * order, so each channel becomes destination times mask divided by 255. The source picture
 * supplies only its size and offset, and these limit the area that gets written. compose settles
 * the clip and the offsets, then walks each clip box row by row and rewrites the destination's int
 * array in place.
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

public class ComposeAtopReverse implements IComposer {

    /**
     * Channels are red in the low byte, green in bits 8-15 and blue in 16-23; the image width
     * doubles as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must store one pixel per int, with the stride counted in ints.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance()
                                            .createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //go through src clip and decide region that should be affected
        if (srcX < 0) {
            // A negative source origin shifts the destination instead: srcX = -4 with dstX = 6
            // becomes srcX = 0, dstX = 10.
            dstX -= srcX;

            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;

            srcY = 0;
        }


        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes are narrowed to the source rectangle mapped onto the destination; a box that
            // does not overlap it leaves an empty range, and nothing is written.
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
                // The mask is anchored at the adjusted (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The mask channel itself is the destination factor: 255 keeps a channel and 0
                    // clears it.
                    int fbR = (mv) & 0xFF;
                    int fbG = (mv >>> 8) & 0xFF;
                    int fbB = (mv >>> 16) & 0xFF;

                    // Rounded division: destination red 200 with mask red 100 gives (20000 + 127)
                    // / 255 = 78. The product stays within 255 * 255, so no cap is needed.
                    int dr = ((dv & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 127) / 255;

                    // Repacked in destination byte order with the top byte zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }

}
