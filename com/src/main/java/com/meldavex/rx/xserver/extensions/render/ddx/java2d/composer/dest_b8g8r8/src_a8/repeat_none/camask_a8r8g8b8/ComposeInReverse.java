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
 * Like Composite in with alpha reversed
 *
 */
public class ComposeInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Scales each destination channel by the mask channel of the same color times the source alpha,
     * so a mask of 0 clears the channel and 255 under an opaque source keeps it. The mask holds red
     * at bits 16-23 while the destination holds red in its low byte, hence the crossed shifts.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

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

        // A negative srcY moves dstY down by the same number of rows, so the mask and destination
        // stay aligned with the clamped source.
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Boxes are clipped to the source area mapped into destination space, and an empty result
        // skips the loops.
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

                    // each dst channel is scaled by the matching mask channel times the source
                    // alpha
                    final int fbR = (sa * ((mv >>> 16) & 0xFF) + 127) / 255;
                    final int fbG = (sa * ((mv >>> 8) & 0xFF) + 127) / 255;
                    final int fbB = (sa * ((mv) & 0xFF) + 127) / 255;

                    // (d * m + 127) / 255 rounds to the nearest value: destination red 200 under
                    // mask red 128 and an opaque source gives 25727 / 255 = 100.
                    int dstPixelDr = (((dv) & 0xFF) * fbR + 127) / 255;
                    int dstPixelDg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int dstPixelDb = (((dv >>> 16) & 0xFF) * fbB + 127) / 255;

                    // Alpha is not carried over, so the written pixel has bits 24-31 set to 0.
                    dstRawStorage[dstix] = (dstPixelDb << 16) | (dstPixelDg << 8) | (dstPixelDr);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
