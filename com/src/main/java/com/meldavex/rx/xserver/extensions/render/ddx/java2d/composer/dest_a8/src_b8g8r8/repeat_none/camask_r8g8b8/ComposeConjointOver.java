/*
 * Overwrites the one-byte alpha of each destination pixel inside the clip with 255*255 plus a
 * factor-weighted copy of the old alpha, rounded, divided by 255 and capped at 255. compose
 * gathers the destination bytes, stride and mask pixels, substitutes the drawable's extents for a
 * null clip, and moves a negative source origin onto the destination offset. Each clip box is
 * clamped to the source rectangle in destination space and scanned row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        super();
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                             int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets are absorbed by the destination so both origins stay paired:
        // srcY -2 with dstY 5 becomes srcY 0 and dstY 7.
        if (srcX < 0) { dstX -= srcX; srcX = 0; }
        if (srcY < 0) { dstY -= srcY; srcY = 0; }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Far edges of the source in surface coordinates; shifted by toDestX and toDestY they cap
        // the right and bottom of each clip box.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // dstix starts at the first clipped pixel of row y and advances one byte per
                // pixel.
                int dstix = y * dstStride + dx1;
                int maskix = (y- dstY) * maskStride + (dx1- dstX);

                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    int dv = (int) dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // C OVER (prf: {1 + min[B(Ab/Aa), 1] - Ab}, {1})
                    // NOTE: a zero dest alpha is treated as an infinite ratio
                    int fbDiv = ((dv) & 0xff);
                    int fbA = (fbDiv == 0) ? 0x7fffffff : (((0xff * 0xff)) / fbDiv);
                    fbA = (fbA > 0xff) ? 0 : (0xff - fbA);
                    // With alpha 100: 65025 / 100 = 650 exceeds 255, so fbA is 0 and da = (65025 +
                    // 127) / 255 = 255.
                    int da = ((0xff * 0xff) + ((fbA * ((dv) & 0xff)) + 0x7f)) / 0xff;
                    // Keeps the result within 0..255 before the byte cast.
                    if (da > 0xff) da = 0xff;
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
