/*
 * Blends an 8-bit alpha-only destination with source alpha and a per-pixel mask alpha in a
 * reversed atop arrangement, where the mask weights the existing destination rather than the
 * source. compose reads the source ints, the destination bytes and a copy of the mask image's int
 * data. It visits each destination clip box trimmed to the translated source rectangle and
 * overwrites each byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Composes the alpha as: src alpha * (1 - dest alpha) + dest alpha * mask alpha.
 */

public class ComposeAtopReverse implements IComposer {

    /**
     * Only the top byte of each pixel is read, and mask pixel (0, 0) lines up with destination
     * pixel (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
                    int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The mask raster's buffer must be int-backed or this cast throws; maskStride treats the
        // image width as the row length.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface =
                            RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets are absorbed by the destination, so source indexing never starts
        // below zero.
        if (srcX < 0) {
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

        int x1, y1, x2, y2, y;
        int srcix, dstix, maskix, sv, dv, mv, fa, fbA, da;

        for (Box box : dstClipOnSurface) {

            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();

            if (x1 < (srcX + toDestX))
                x1 = srcX + toDestX;
            if (y1 < (srcY + toDestY))
                y1 = srcY + toDestY;
            if (x2 > (srcX2 + toDestX))
                x2 = srcX2 + toDestX;
            if (y2 > (srcY2 + toDestY))
                y2 = srcY2 + toDestY;

            for (y = y1; y < y2; y++) {

                srcix = (y - toDestY) * srcStride + (x1 - toDestX);
                dstix = y * dstStride + x1;
                // maskix is built from dstX/dstY rather than toDestX/toDestY, so the mask follows
                // the destination origin while srcix follows the source.
                maskix = (y - dstY) * maskStride + (x1 - dstX);

                for (int x = x1; x < x2; x++, srcix++, dstix++, maskix++) {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // fa lets the source alpha fill only what the destination leaves uncovered,
                    // and fbA scales the existing destination by the mask.
                    fa = 255 - (dv & 0xff);
                    fbA = mv >>> 24;

                    // Example: sa = 200, da = 100, ma = 255 gives (31000 + 25500 + 127) / 255 =
                    // 222, and with ma = 0 it drops to (31000 + 127) / 255 = 122.
                    da = ((sv >>> 24) * fa + (dv & 0xff) * fbA + 127) / 255;
                    if (da > 255)
                        da = 255;
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
