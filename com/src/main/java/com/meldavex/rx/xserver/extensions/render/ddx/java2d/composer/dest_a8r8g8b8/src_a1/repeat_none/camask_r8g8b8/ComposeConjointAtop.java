/*
 * Composites a one-bit-per-pixel source onto a packed 32-bit ARGB destination through a mask
 * holding separate red, green and blue weights per pixel. The constructor keeps the mask. compose
 * takes the raw int arrays of the destination, source and mask and moves a negative source offset
 * into the destination offset. It then visits each box of the destination clip, or of the whole
 * drawable when the clip is null, trimmed to the source extent. Per pixel, the new alpha mixes the
 * source bit with the destination alpha, and each destination color is scaled by a factor built
 * from the destination alpha, the source bit and the matching mask channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY) {


        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();


        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();


        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();


        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Shifting by 5 turns an ints-per-row stride into a bits-per-row stride, so srcix below
        // counts single pixels.
        int srcStride = srcBuffer.getStorageStride() << 5;


        // The cast needs an int-backed mask; each int holds red in bits 16-23, green in 8-15 and
        // blue in 0-7, and the image width serves as the row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset shifts the destination start instead: srcX = -3, dstX = 10
        // becomes srcX = 0, dstX = 13, and the mask origin moves with dstX.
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


        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();


            // The four clamps intersect the box with the source extent mapped into the
            // destination. Because srcX + toDestX equals dstX, dx1 never lies left of dstX and dy1
            // never lies above dstY, so the mask offsets are never negative. An empty result skips
            // the loops.
            if (dx1 < (srcX + toDestX)) {
                dx1 = srcX + toDestX;
            }

            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }

            if (dx2 > (srcX2 + toDestX)) {
                dx2 = srcX2 + toDestX;
            }

            if (dy2 > (srcY2 + toDestY)) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {

                // srcix is a bit index into the source, dstix is an int index into the
                // destination, and maskix counts from the mask origin at (dstX, dstY).
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {

                    // source is 1 bit per pixel, 32 pixels per int, most significant bit first
                    int s = srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f)) & 0x1;
                    int d = dstRawStorage[dstix];
                    int ma = maskRawStorage[maskix];

                    int faDivA = (255);
                    int faDivR = (ma >>> 16) & 0xff;
                    int faDivG = (ma >>> 8) & 0xff;
                    int faDivB = (ma) & 0xff;

                    // Multiplying by 255 and then dividing by 255 leaves the destination alpha
                    // itself, so 128 stays 128.
                    int faA = 255 * ((d >>> 24)) / 255;
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 255 * ((d >>> 24)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 255 * ((d >>> 24)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 255 * ((d >>> 24)) / faDivB;

                    if (faA > 255)
                        faA = 255;
                    if (faR > 255)
                        faR = 255;
                    if (faG > 255)
                        faG = 255;
                    if (faB > 255)
                        faB = 255;

                    int fbDiv = (d >>> 24);
                    // 65025 is 255 * 255; s is the source bit. Each fb becomes 255 minus its quotient, or 0 when the
                    // quotient exceeds 255. For example, s = 1, destination alpha 128 and mask red 64
                    // give 255*64/128 = 127, so fbR = 128.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 65025 * s / fbDiv;
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * s * ((ma >>> 16) & 0xff) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * s * ((ma >>> 8) & 0xff) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * s * ((ma) & 0xff) / fbDiv;

                    fbA = (fbA > 255) ? 0 : 255 - fbA;
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // With s = 1 and alpha 128, fbA is 0 and da = (255*128 + 127)/255 = 128. With
                    // s = 0 and a nonzero alpha, fbA is 255 and da rounds back to the old alpha,
                    // since (a*255 + 127)/255 equals a.
                    int da = ((s * 255 * faA + (d >>> 24) * fbA) + 127) / 255;

                    if (da > 255)
                        da = 255;

                    // Colors depend only on the destination and fb. With s = 0 and a nonzero
                    // alpha, fb is 255, so the colors come back unchanged. Adding 127 before
                    // dividing by 255 rounds to nearest.
                    int dr = (((d >>> 16) & 0xff) * fbR + 127) / 255;
                    int dg = (((d >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = ((d & 0xff) * fbB + 127) / 255;

                    dstRawStorage[dstix] = da << 24 | (dr << 16) | (dg << 8) | db;
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
