/*
 * Darkens the pixels of a 32-bit destination surface using an int mask and a byte-per-pixel source
 * alpha, limited to the clip region and to the source rectangle placed at the destination offset.
 * compose collects the three pixel stores and their strides, then replaces a missing clip with the
 * drawable extents. It also folds any negative source origin into the destination offset, clips
 * each region box, and walks the box row by row. Source alpha is found by mapping each destination
 * coordinate back through toDestX and toDestY, while the mask is indexed from dstX and dstY as its
 * origin.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_a8r8g8b8;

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
 *
 * each dst channel is scaled by the inverse of the matching mask channel times the source alpha
 *
 */
public class ComposeDisjointXor implements IComposer {

    /**
     * Holds int pixels read through DataBufferInt, with the image width as row stride; channels
     * are taken from bits 16-23, 8-15 and 0-7.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Scales each destination channel by 255 minus the matching mask channel times the source
     * alpha. Mask bits 16-23 pair with destination bits 0-7, and mask bits 0-7 pair with
     * destination bits 16-23.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination buffer must hold int pixels, one per element, with getStorageStride ints
        // per row.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        // One alpha byte per source pixel, so srcStride counts bytes per row.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Shifting a negative source origin to zero while moving dstX by the same amount keeps
        // pixels aligned: srcX -2 with dstX 5 becomes srcX 0 and dstX 7.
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

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is cut to [srcX + toDestX, srcX2 + toDestX), which starts at dstX. With dstX
            // 7, srcX 0, source width 10 and no translation, a box spanning 0..30 becomes 7..17.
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

            // If clipping leaves dy1 >= dy2 or dx1 >= dx2, the loops do not run and the box
            // changes nothing.
            for (int y = dy1; y < dy2; y++) {

                int dstix = y * dstStride + dx1;

                // Mask pixel (0,0) lines up with destination (dstX, dstY); both indices then
                // advance by one per column.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    // Masking with 0xff turns the signed byte into 0..255, so a stored -1 reads as
                    // 255.
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    final int faDivR = (mv >>> 16) & 0xFF;
                    final int faDivG = (mv >>> 8) & 0xFF;
                    final int faDivB = (mv) & 0xFF;

                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

                    if (faR > 255) {

                        faR = 255;
                    }

                    if (faG > 255) {

                        faG = 255;
                    }

                    if (faB > 255) {

                        faB = 255;
                    }

                    // fb = 1 - source alpha * mask, per channel

                    final int fbDiv = 255;
                    // This equals 255 - m exactly (m = source alpha * mask) and always lies within
                    // 0..255.
                    int fbR = fbDiv * (0xFF - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255)) / 255;
                    // With source alpha 128 and mask green 200, the product rounds to (25600 +
                    // 127) / 255 = 100, giving a factor of 155.
                    int fbG = fbDiv * (0xFF - ((sa * ((mv >>> 8) & 0xFF) + 127) / 255)) / 255;
                    int fbB = fbDiv * (0xFF - ((sa * ((mv) & 0xFF) + 127) / 255)) / 255;

                    if (fbR > 255) {

                        fbR = 255;
                    }

                    if (fbG > 255) {

                        fbG = 255;
                    }

                    if (fbB > 255) {

                        fbB = 255;
                    }

                    // Each channel is multiplied by its factor with rounding. Destination red 200
                    // with a factor of 155 gives (31000 + 127) / 255 = 122.
                    int dstPixelDr = (((dv & 0xFF) * fbR + 127) / 255);
                    int dstPixelDg = (((dv >>> 8 & 0xFF) * fbG + 127) / 255);
                    int dstPixelDb = (((dv >>> 16 & 0xFF) * fbB + 127) / 255);

                    // Channels return to their original byte positions, and the top byte of every
                    // written pixel is zero.
                    dstRawStorage[dstix] = (dstPixelDb << 16) | (dstPixelDg << 8) | dstPixelDr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
