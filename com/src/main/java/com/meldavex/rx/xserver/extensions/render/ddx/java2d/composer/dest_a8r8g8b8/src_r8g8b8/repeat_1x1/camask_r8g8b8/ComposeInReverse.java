/*
 * Scales a 32-bit ARGB destination buffer in place by a per-channel mask, applying the in-reverse
 * factors. The source picture is never read. Each colour channel is multiplied by the matching
 * mask byte, and alpha is multiplied by 255, which leaves it unchanged. compose walks every
 * destination clip box row by row and reads the mask relative to dstX/dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * <src> <mask> <dest>
 *
 * A: FbGen(srca, dsta, FbInReverseOp) R: FbGen(srcr, dstr, FbInReverseOp) G: FbGen(srcg, dstg, FbInReverseOp)
 * B: FbGen(srcb, dstb, FbInReverseOp)
 */
public class ComposeInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Get the surface and buffers
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Mask rows are taken to be exactly width ints long, with red, green and blue bytes in the
        // low three bytes.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Destination pixel (dstX, dstY) reads mask index 0. Clip boxes have to lie inside
                // the mask at that offset, or the read throws.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The alpha factor is fixed at 255, so only the colour channels depend on the
                    // mask.
                    int fbA = 0xFF, fbR = (mv >>> 16) & 0xFF, fbG = (mv >>> 8) & 0xFF, fbB = (mv) & 0xFF;

                    int da, dr, dg, db;
                    // With factor 255, (a*255 + 127)/255 is exactly a, so dest alpha is kept.
                    da = ((dv >>> 24) * fbA + 127) / 255;
                    // The +127 rounds the product to the nearest value. Example: dest red 200 and
                    // mask red 128 give 25727/255 = 100. Mask 255 keeps the channel, and mask 0
                    // clears it.
                    dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    db = (((dv) & 0xFF) * fbB + 127) / 255;

                    // All products are at most 255*255, so each channel stays within 0..255 and
                    // needs no clamp.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
