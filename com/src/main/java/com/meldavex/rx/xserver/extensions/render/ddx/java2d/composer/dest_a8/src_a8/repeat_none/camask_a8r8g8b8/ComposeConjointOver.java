/*
 * Blends an 8-bit alpha source into an 8-bit alpha destination in place, weighting the source
 * alpha by the top byte of a mask pixel and using the conjoint over factors. compose reads the
 * byte storage of both drawables and the mask's int pixels, and treats a null clip as the whole
 * destination. It moves negative source offsets onto the destination, then walks each clip box,
 * cut to the source rectangle, row by row, rewriting each destination byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * OVER_CONJOINT: Fa = 1, Fb = max(1 - As/Ab, 0), where As is the source alpha times the alpha of the
 * component-alpha mask.
 * 
 */
public class ComposeConjointOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // BufferedImage.getData returns a copy of the image, so each call reads the mask from a
        // fresh Raster; the image width is its row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Need to clip in case a negative number was given
        if (srcX < 0) {
            // Example: srcX = -3 and dstX = 10 become srcX = 0 and dstX = 13, so columns with no
            // source pixel are skipped rather than read at negative indexes.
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

            // Intersect with equivalent source bounds.
            if (dx1 < (srcX + toDestX)) {
                // If the narrowed box is empty, dx1 >= dx2 or dy1 >= dy2, and the pixel loops run
                // zero times.
                dx1 = (srcX + toDestX);
            }

            if (dy1 < (srcY + toDestY)) {
                dy1 = (srcY + toDestY);
            }

            if (dx2 > (srcX2 + toDestX)) {
                dx2 = (srcX2 + toDestX);
            }

            if (dy2 > (srcY2 + toDestY)) {
                dy2 = (srcY2 + toDestY);
            }

            for (int y = dy1; y < dy2; y++) {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask coordinates are relative to the destination origin (dstX, dstY), not to the
                // source.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // Source 200 and mask alpha 128 give As = (25600 + 127) / 255 = 100.
                    int sa = ((sv & 0xff) * (mv >>> 24) + 127) / 255;

                    int fbDiv = dv & 0xff;
                    // Fb = 255 - 255*As/Ab, or 0 when that ratio passes 255 or Ab is 0. As 100 and
                    // Ab 150 give 170, so Fb = 85 and da = (25500 + 12750 + 127) / 255 = 150.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * sa) / fbDiv;
                    fbA = (fbA > 255) ? 0 : 255 - fbA;

                    // Fa = 1, so the source term As counts at full weight. Adding 127 rounds the
                    // division by 255 to nearest.
                    int da = ((255 * sa) + ((dv & 0xff) * fbA) + 127) / 255;

                    // With As in the source term the sum stays within 255; the clamp is only a guard.
                    if (da > 255) {
                        da = 255;
                    }

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }

}
