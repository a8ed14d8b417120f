/*
 * Blends a source picture with red in the low byte and blue in bits 16 to 23 into a 32-bit ARGB
 * destination buffer, writing the results in place. A per-channel mask of the same byte order
 * weights the blend. compose moves negative source offsets onto the destination, clamps each box
 * of the destination clip to the translated source rectangle and walks it row by row. Here the
 * destination keeps full weight, and each source channel is weighted by a factor built from the
 * destination alpha and the matching mask channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOverReverse implements IComposer {

    /**
     * The backing buffer must be a DataBufferInt, and the width is taken as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int []) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int []) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip falls back to the drawable's full extents.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        // Example: srcY -4 and dstY 7 become srcY 0 and dstY 11, so reading starts at source row
        // 0.
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // These are exclusive source edges shifted by the picture's surface translation, and they
        // bound the right and bottom of each clamped box.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2(); // not included
            int dy2 = box.getY2(); // not included

            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y)
            {
                // For the row starts, source and destination use their own strides, and the mask
                // is read from its origin at destination (dstX, dstY).
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {

                    // all integer arithmetic!!

                    int sv = srcRawStorage[srcix];      // xbgr
                    int dv = dstRawStorage[dstix];      // argb
                    int mv = maskRawStorage[maskix];    // xbgr

                    // The source weight per channel is 255*dstA/mask inverted to 255 minus it, or
                    // 0 when that is above 255 or the mask channel is 0. dstA 128 and mask red 255
                    // give 128, so faR is 127; with divisor 255 the alpha weight is just 255 -
                    // dstA.
                    int faDivA = 255;
                    int faDivR = (mv & 0x000000ff);
                    int faDivG = ((mv & 0x0000ff00) >>> 8);
                    int faDivB = ((mv & 0x00ff0000) >>> 16);
                    int faA = (255 * (dv >>> 24)) / faDivA;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;
                    faA = faA > 255 ? 0 : 255 - faA;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    // actual compose

                    int da = (faA + (dv >>> 24));
                    // faA + dstA equals 255 for any dstA, so the output alpha is always 255.
                    if (da > 255) da = 255;

                    // Example: source red 200, faR 127 and destination red 50 give (25400 + 12750
                    // + 127) / 255 = 150.
                    int dr = ((sv & 0x000000ff) * faR + 255 * ((dv & 0x00ff0000) >>> 16) + 127) / 255;
                    if (dr > 255) dr = 255;

                    int dg = (((sv & 0x0000ff00) >>> 8) * faG + 255 * ((dv & 0x0000ff00) >>> 8) + 127) / 255;
                    if (dg > 255) dg = 255;

                    int db = (((sv & 0x00ff0000) >>> 16) * faB + 255 * ((dv & 0x000000ff)) + 127) / 255;
                    if (db > 255) db = 255;

                    // Channels are clamped to 0..255, so packing as ARGB cannot spill between
                    // bytes.
                    int result = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstRawStorage[dstix] = result;

                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
