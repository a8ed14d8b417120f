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
public class ComposeDisjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Scales each destination channel by 255 minus the mask channel of the same color times the
     * source alpha. The destination keeps red in the low byte and blue at bits 16-23, while the
     * mask keeps red at bits 16-23, so channels are paired by color, not by bit position.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Both casts require int-packed storage; any other layout throws ClassCastException.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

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

            for (int y = dy1; y < dy2; y++) {

                int dstix = y * dstStride + dx1;

                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    // fb = 1 - source alpha * mask, per channel

                    final int fbDiv = 255;
                    // With fbDiv at 255 this is exactly 255 minus the mask channel times the source
                    // alpha, in the range 0..255. A mask channel of 64 under an opaque source gives
                    // 191.
                    int fbR = fbDiv * (0xFF - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255)) / 255;
                    int fbG = fbDiv * (0xFF - ((sa * ((mv >>> 8) & 0xFF) + 127) / 255)) / 255;
                    int fbB = fbDiv * (0xFF - ((sa * (mv & 0xFF) + 127) / 255)) / 255;

                    if (fbR > 255) {
                        fbR = 255;
                    }

                    if (fbG > 255) {
                        fbG = 255;
                    }

                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // Adding 127 before dividing by 255 rounds to the nearest value: 200 * 191
                    // gives 38327 / 255 = 150. Results stay within 0..255, so no masking is needed
                    // when packing.
                    int dstPixelDr = ((((dv) & 0xFF) * fbR + 127) / 255);
                    int dstPixelDg = ((((dv >>> 8) & 0xFF) * fbG + 127) / 255);
                    int dstPixelDb = ((((dv >>> 16) & 0xFF) * fbB + 127) / 255);

                    // The packed pixel carries no alpha, and bits 24-31 are always 0.
                    dstRawStorage[dstix] = (dstPixelDb << 16) | (dstPixelDg << 8) | (dstPixelDr);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
