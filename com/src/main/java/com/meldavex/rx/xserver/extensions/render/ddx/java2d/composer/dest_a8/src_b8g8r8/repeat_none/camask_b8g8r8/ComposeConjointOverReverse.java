/*
 * Writes full alpha, 255, into each visited destination pixel, computed as the inverse of the old
 * alpha byte plus the old byte itself and clamped to 255. compose first handles negative source
 * offsets by moving the destination origin, trims each destination clip box to the unrepeated
 * source footprint, and then updates the trimmed rectangle in place at one byte per pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOverReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        final int maskStride = maskImage.getWidth();

        // If no clipping is specified, create a region covering the entire drawable
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // TODO:  assumes SAME end of src and dst and mask, whenever they overlap
        //  Neither source nor destination is repeating, so if either off screen there's no overlap
        if(srcX < 0) {
            // The two origins shift by the same amount, so toDestX below is unchanged by this
            // step: srcX = -4, dstX = 6 gives 10 before and after the shift.
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if(dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if(dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }

            if(dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if(dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {
                // Each row restarts both indices at the clamped left edge dx1, because the inner
                // loop advances them only within a single row.
                int dstix = y * dstStride + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faa;
                    int da;

                    int fb = 255;
                    // (d * 255 + 127) / 255 equals d for every d from 0 to 255, since 127 adds
                    // less than one unit, so faa becomes d and the next line turns it into 255 -
                    // d.
                    faa = ((dv & 0xff) * fb + (fb >> 1))/fb;
                    faa = (faa > 0xff) ? 0 : 0xff - faa;
                    // (255 - d) + d is always 255; d = 90 gives 165 + 90. The clamp below would
                    // act only on sums above 255.
                    da = (faa + (dv & 0xff));

                    if (da > 0xff)
                        da = 0xff;
                    dstRawStorage[dstix] = (byte) da;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
