/*
 * Inverts an 8-bit alpha destination in place: each pixel of the clip region that lies under the
 * unrepeated source rectangle has its old alpha byte d replaced by 255 - d. compose moves negative
 * source offsets onto the destination, clamps every clip box to the source footprint in
 * destination space, then walks rows and columns while keeping a destination index and a mask
 * index in step.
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

public class ComposeConjointOut implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // The cast requires byte-array storage with one alpha byte per pixel, and the stride is
        // the number of bytes in each row.
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // The mask raster must be backed by a DataBufferInt, one packed int per pixel, or the cast
        // throws; the image width serves as its row stride.
        final int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        final int maskStride = maskImage.getWidth();

        // If no clipping is specified, create a region covering the entire drawable
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // TODO:  assumes SAME end of src and dst and mask, whenever they overlap
        //  Neither source nor destination is repeating, so if either off screen there's no overlap
        if(srcX < 0) {
            // Both origins shift together: srcX = -3 with dstX = 10 becomes srcX = 0 and dstX =
            // 13.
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

            // srcX + toDestX equals dstX, so each box is cut to the source footprint moved into
            // destination space; a box left with dx1 >= dx2 or dy1 >= dy2 makes the loops below
            // run zero times.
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
                int dstix = y * dstStride + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faA;
                    int da;

                    int fa = 255;
                    // 255 * d / 255 gives back d exactly, and d never exceeds 255, so the next
                    // line always yields 255 - d; d = 200 stores 55 and d = 0 stores 255.
                    faA = (fa * (dv & 0xff) / 255);
                    faA = (faA > 0xff) ? 0 : 0xff - faA;
                    da = faA;

                    dstRawStorage[dstix] = (byte) da;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
