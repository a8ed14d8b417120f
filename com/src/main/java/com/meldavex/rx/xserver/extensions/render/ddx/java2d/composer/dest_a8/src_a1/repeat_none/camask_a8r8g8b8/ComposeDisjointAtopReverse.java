/*
 * Recomputes each covered pixel of an 8-bit alpha destination from a 1-bit source and the alpha
 * byte of a 32-bit mask image, writing sv*Am*Fa + Ad*Fb in 0..255 fixed point, with Fa = min(1, (1
 * - Ad) / Am) and Fb = 1 - min(1, (1 - sv*Am) / Ad). The compose method first fetches the three
 * arrays and their strides. It then fills in a missing clip, moves negative source offsets onto
 * the destination, and trims each clip box to the placed source rectangle before the per-pixel
 * loop.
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
 * The mask image is the only state kept; the source, destination and offsets arrive with each
 * call.
 */
public class ComposeDisjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // There is one byte per destination pixel, so a pixel sits at y * dstStride + x.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // stride in bits: the 1-bit source is packed 32 pixels per int
        int srcStride = srcBuffer.getStorageStride() << 5;

        // The mask is read as ints indexed from dstX, dstY, with its width as the row stride; only
        // the top (alpha) byte is used.
        DataBufferInt maskDataBuffer = (DataBufferInt)(maskImage.getData().getDataBuffer())
;
        int[] maskRawStorage = maskDataBuffer.getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets become zero and the destination origin shifts with them: srcX =
        // -3, dstX = 10 turns into srcX = 0, dstX = 13, so destination columns 10 to 12 are
        // skipped.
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

            // Trims the box to the source area placed on the destination; a box wholly outside it
            // gets dx1 >= dx2 or dy1 >= dy2, and no pixel is visited.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    // source bit, most significant bit first
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // A zero mask alpha saturates Fa, which has no effect because Fa is multiplied
                    // by that same zero below.
                    int faDivA = (mv >>> 24);
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xFF))) / faDivA;
                    if (faA > 255)
                        faA = 255;
                    int fbDiv = (dv & 0xFF);
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 24))) / fbDiv;
                    // Fb = 1 - min(1, (1 - sv*Am) / Ad), and a zero destination alpha gives
                    // Fb = 0. E.g. Ad=128, Am=255, a set bit: Fa=127, Fb=255.
                    fbA = fbA > 255 ? 0 : 255 - fbA;

                    // Continuing the example: (255*127 + 128*255 + 127) / 255 = 255.
                    int da = (sv * faDivA * faA + (dv & 0xFF) * fbA + 255 / 2) / 255;

                    // The clamp keeps the sum within a byte before the cast.
                    if (da > 255)
                        da = 255;
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
