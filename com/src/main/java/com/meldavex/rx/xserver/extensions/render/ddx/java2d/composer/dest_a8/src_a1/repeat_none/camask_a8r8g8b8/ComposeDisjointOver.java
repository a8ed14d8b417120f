/*
 * Blends a 1-bit source onto an 8-bit alpha destination surface in place using a disjoint-over
 * rule, with each pixel weighted by the alpha byte of an ARGB mask image. The single compose
 * method first gets the raw storage of all three images. It then defaults the clip to the whole
 * destination drawable and moves a negative source origin into the destination offset. Next it
 * narrows each clip box to the source area mapped into destination space. Finally it walks the
 * rows with three running indices: a bit index into the source, a byte index into the destination
 * and an int index into the mask.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * OP_DISJOINT_OVER
 * ca-src:     A8R8G8B8 (32 bits)
 * src:        A1       ( 1 bits - always opaque)
 * dst:        A8       ( 8 bits)
 * ----------------------------------
 * fa = 1
 * fb = if (Da > 0)
 *           min((1 - Ma) / Da, 1)
 *      else
 *           1
 * Da = min(Sa * fa + Da * fb, 1)
 */
public class ComposeDisjointOver implements IComposer {
    /**
     * Only the top (alpha) byte of each mask int is used. The image must be backed by a
     * DataBufferInt, or the cast in compose fails.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The stride is counted in ints, so shifting by 5 gives bits per source row; a stride of 2
        // ints gives 64 bits.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin moves both origins by the same amount, so reading starts at the
        // first source column; srcX -3 with dstX 10 becomes 0 and 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = (dstX - srcX);
        final int toDestY = (dstY - srcY);

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Limits the box to the source area placed at the destination. A box left empty (x1 >=
            // x2) makes the loops below do nothing.
            if (dx1 < (srcX + toDestX)) dx1 = (srcX + toDestX);
            if (dy1 < (srcY + toDestY)) dy1 = (srcY + toDestY);
            if (dx2 > (srcX2 + toDestX)) dx2 = (srcX2 + toDestX);
            if (dy2 > (srcY2 + toDestY)) dy2 = (srcY2 + toDestY);

            for (int y = dy1; y < dy2; y++) {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                // The mask is addressed from the destination origin, so mask pixel (0, 0) lines up
                // with destination pixel (dstX, dstY).
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    // srcix >> 5 picks the word and 31 minus the low five bits picks the bit, most
                    // significant first; bit index 37 reads word 1 shifted right by 26.
                    int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x1); // Src alpha
                    // The byte is signed, so values above 127 arrive negative; each use masks it
                    // with 0xFF.
                    int dv = (int)dstRawStorage[dstix]; // Dst alpha
                    int mv = maskRawStorage[maskix]; // Mask alpha value

                    {
                        int fbA = 0, fbDiv = dv & 0xFF;
                        // Zero destination alpha makes the ratio unbounded, so it becomes 255
                        // after the clamp, and the result is then just the masked source alpha.
                        if (fbDiv == 0) {
                            fbA = Integer.MAX_VALUE;
                        } else {
                            // Example: sv 1, Ma 128 and Da 200 give 255 * 127 / 200 = 161.
                            fbA = ((255 * (255 - sv * (mv >>> 24))) / fbDiv);
                        }
                        if (fbA > 255) {
                            fbA = 255;
                        }
                        // Adding 127 before dividing by 255 rounds to nearest. When sv is 1, Ma 128
                        // and Da 200 with fb 161 give (32640 + 32200 + 127) / 255 = 254. When sv
                        // is 0, fb is 255 and Da is kept.
                        int da = (((255 * (sv * (mv >>> 24))) + ((dv & 0xFF) * fbA) + 127) / 255);
                        // Bounds the sum to a byte before the narrowing store.
                        if (da > 255) {
                            da = 255;
                        }

                        dstRawStorage[dstix] = (byte) da;
                    }

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
