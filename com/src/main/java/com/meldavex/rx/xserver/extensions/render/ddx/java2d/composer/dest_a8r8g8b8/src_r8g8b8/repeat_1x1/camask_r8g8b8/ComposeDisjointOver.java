/*
 * Composites one source pixel through a per-channel mask onto a 32-bit ARGB destination buffer in
 * place, using the disjoint-over blend factors. compose reads pixel 0 of the source buffer once,
 * then walks each box of the destination clip row by row, reading the mask relative to dstX/dstY.
 * For each pixel, the source is weighted by the mask channel. The destination is weighted per
 * channel by min(255, 255*(255-mask)/destAlpha), and a dest alpha of 0 gives 255. The mask image
 * is given to the constructor and read again on every call.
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
 * A: FbGen(srca, dsta, FbDisjointOverOp) R: FbGen(srcr, dstr, FbDisjointOverOp) G: FbGen(srcg, dstg,
 * FbDisjointOverOp) B: FbGen(srcb, dstb, FbDisjointOverOp)
 */
public class ComposeDisjointOver implements IComposer {

    /**
     * Mask whose red, green and blue bytes weight each colour channel separately; it is held for
     * the life of the composer.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Get the surface and buffers
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // Only the first source pixel is read, and it is applied to every destination pixel; its
        // top byte is never used.
        int sv = srcRawStorage[0];

        // Mask rows are taken to be exactly width ints long, with red, green and blue in bits
        // 16-23, 8-15 and 0-7.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is composited.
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
                // The mask is addressed relative to the destination origin, so destination pixel
                // (dstX, dstY) reads mask index 0. Clip boxes need to lie inside the mask area at
                // that offset, or the array read throws.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv;
                    int fbA, fbR, fbG, fbB;

                    // Process Fa, Fb (Porter-Duff + Clipping) to produce final color vector
                    // source is opaque, so fa = 1 and only fb is computed
                    // fb = MIN(1, (1-ma)/da) per channel, 1 if da = 0
                    // only need da (dv >>> 24) and the mask channels of mv

                    // MIN( (1-ma)/da,
                    fbDiv = (dv >>> 24);
                    // The alpha factor is 0 for any nonzero dest alpha, and becomes 255 after the
                    // clamp when dest alpha is 0. Example for red: dest alpha 128 and mask red 200
                    // give 255*55/128 = 109.
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0 / fbDiv);
                    fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0xFF))) / fbDiv;
                    fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0xFF))) / fbDiv;
                    fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv & 0xFF))) / fbDiv;

                    // ,1)
                    if (fbA > 255) {
                        fbA = 255;
                    }
                    if (fbR > 255) {
                        fbR = 255;
                    }
                    if (fbG > 255) {
                        fbG = 255;
                    }
                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // DisjointOver(Sa, Da, Sc, Dc) = Sca*Fa + Dca*Fb
                    // A : (255*255 + dv8888a*fbA)/255
                    // R : (mr*sv8888r + dv8888r*fbR)/255
                    // G : (mg*sv8888g + dv8888g*fbG)/255
                    // B : (mb*sv8888b + dv8888b*fbB)/255

                    int da, dr, dg, db;
                    // 255*255 + 127 alone divides to 255, so the sum is never below 255 and the
                    // clamp gives output alpha 255 for every pixel.
                    da = ((255 * 255) + ((dv >>> 24) * fbA) + 127) / 255;
                    if (da > 255) {
                        da = 255;
                    }
                    // Continuing the example with source red 100 and dest red 200: (200*100 +
                    // 200*109 + 127)/255 = 41927/255 = 164.
                    dr = ((((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF)) + ((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    dg = ((((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF)) + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    db = (((mv & 0xFF) * (sv & 0xFF)) + (dv & 0xFF) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // Every channel is between 0 and 255 after the clamps, so the shifted values
                    // do not overlap.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
