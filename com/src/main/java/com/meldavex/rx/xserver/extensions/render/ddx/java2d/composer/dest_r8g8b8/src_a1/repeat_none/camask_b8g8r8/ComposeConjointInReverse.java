/*
 * Scales the red, green and blue bytes of a 32-bit destination surface by per-channel mask values,
 * gated by a one-bit source, over every box of the destination clip. The constructor stores the
 * mask, and compose reads it on each call. Compose first sets up the clip and the
 * source-to-destination offset. It then trims each clip box to the area the source covers and
 * rewrites the destination pixels in place. Where the source bit is clear the pixel becomes 0;
 * where it is set, each channel is multiplied by its mask byte over 255, with rounding.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
 * Provides support for compositing operation.
 */
public class ComposeConjointInReverse
        implements IComposer {


    /**
     * Mask.
     */
    private final BufferedImage maskImage;


    /**
     * Construct class, injected mask used for further composition.
     *
     * @param maskImage mask
     */
    public ComposeConjointInReverse(BufferedImage maskImage) {
        // The mask must be backed by a DataBufferInt, or compose fails with a ClassCastException;
        // it is indexed as one int per pixel.
        this.maskImage = maskImage;
    }

    /* {@inheritDoc} */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination storage must be an int array with one pixel per int, and its stride is
        // counted in ints, so pixel (x, y) sits at y * stride + x.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData returns a copy of the mask's raster, so this array is only read, never written
        // back.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            // With no clip given, the whole destination drawable extent is composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 and the destination origin is pushed by the same
        // amount: srcX -3 with dstX 10 becomes 0 and 13, so toDestX stays 13.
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
        // toDestX and toDestY turn source coordinates into destination ones, so srcX + toDestX
        // equals dstX and the limits below keep each box within dstX up to srcX2 + toDestX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride() << 5;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Limit source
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

            // A box lying wholly outside the source ends with dx1 >= dx2 or dy1 >= dy2, so the
            // loops below do nothing for it.
            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Mask pixel (0, 0) lines up with destination (dstX, dstY); using the image width
                // as the stride means each mask row is taken as exactly one int per column.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - toDestY) * srcStride + (x - toDestX);
                    // Example: srcix 37 reads word 37 >> 5 = 1, shifted right by 31 - 5 = 26. sv
                    // is 0 or 1, so mv is either 0 or the whole mask pixel.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    int mv = sv * maskRawStorage[maskix];

                    // Source alpha fractions
                    int fbDiv = 0xff;
                    // With fbDiv at 0xff, each factor equals its mask byte, 0 to 255. Mask bits
                    // 0-7 scale destination bits 16-23, and mask bits 16-23 scale destination bits
                    // 0-7.
                    int fbR = 0xff * (mv & 0xff) / fbDiv;
                    int fbG = 0xff * ((mv >>> 8) & 0xff) / fbDiv;
                    int fbB = 0xff * ((mv >>> 16) & 0xff) / fbDiv;

                    // Limit to 1
                    if (fbR > 0xff) {
                        fbR = 0xff;
                    }
                    if (fbG > 0xff) {
                        fbG = 0xff;
                    }
                    if (fbB > 0xff) {
                          fbB = 0xff;
                    }

                    //  Destination alpha fractions
                    int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 0xff;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 0xff;
                    int db = ((dv & 0xff) * fbB + 127) / 0xff;


                    // Bits 24-31 of the stored pixel are always 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
