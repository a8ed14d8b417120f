/*
 * Applies a conjoint atop blend of a one-pixel A8 source onto a 32-bit ARGB destination buffer in
 * place. The single source alpha byte is read once and reused for every destination pixel. Pixels
 * are visited box by box over the destination clip region, row by row, and each is replaced by its
 * blended result before the next is read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtop implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination holds one packed int per pixel, with alpha in bits 24-31 followed by
        // red, green and blue; the cast throws ClassCastException if the raw storage is not an int
        // array.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // The source buffer's raw storage must be a byte array, or this cast throws
        // ClassCastException.
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        // since pixel 1x1 and surface A8 only first byte is the source.
        byte srcAlpha = srcRawStorage[0];

        // When there is no clip then compose by pixel boundaries specified.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int clipX1 = box.getX1();
            int clipY1 = box.getY1();
            int clipX2 = box.getX2();
            int clipY2 = box.getY2();

            // X2 and Y2 are exclusive bounds because the loops stop before them, so an empty box
            // writes nothing.
            for (int y = clipY1; y < clipY2; y++)
            {
                // Row start in the flat array; the stride counts int pixels, since dstIndex then
                // steps by one per column.
                int dstIndex = (y * dstStride) + clipX1;
                for (int x = clipX1; x < clipX2; x++)
                {
                    int dstPixel = dstRawStorage[dstIndex];
                    // Source factor is min(255, 255*dA/sA); a zero source alpha yields
                    // Integer.MAX_VALUE, which clamps to 255 instead of dividing by zero. For
                    // sA=128 and dA=255 the ratio is 508, which clamps to 255.
                    int srcFactor = (srcAlpha & 0xff) == 0 ? Integer.MAX_VALUE : (255 * (dstPixel >>> 24)) / (srcAlpha & 0xff);
                    if (srcFactor > 255) {
                        srcFactor = 255;
                    }

                    // Destination factor is 255 minus 255*sA/dA, or 0 when that ratio exceeds 255
                    // or dA is zero. For sA=128 and dA=255 the ratio is 128, giving 127.
                    int dstFactor = (dstPixel >>> 24) == 0 ? Integer.MAX_VALUE : (255 * (srcAlpha & 0xff)) / (dstPixel >>> 24);
                    dstFactor = dstFactor > 255 ? 0 : 255 - dstFactor;
                    // The +127 rounds the /255 to nearest: with the example values,
                    // (32640+32385+127)/255 = 255. The clamp keeps the result within the 8-bit
                    // alpha field.
                    int resultAlpha  = (((srcAlpha & 0xff) * srcFactor) + ((dstPixel >>> 24) * dstFactor) + 127) / 255;
                    if (resultAlpha > 255) {
                        resultAlpha = 255;
                    }

                    // No source colour is read, so each channel is the destination channel scaled
                    // by dstFactor; a factor of 127 roughly halves it.
                    int resultRed    = (((dstPixel >>> 16) & 0xff) * dstFactor + 127) / 255;
                    int resultGreen  = (((dstPixel >>>  8) & 0xff) * dstFactor + 127) / 255;
                    int resultBlue   = ((dstPixel & 0xff) * dstFactor + 127) / 255;

                    // Every component here is at most 255, so the shifted fields do not overlap.
                    dstRawStorage[dstIndex] = (resultAlpha << 24) | (resultRed << 16) | (resultGreen << 8) | (resultBlue);
                    dstIndex++;
                }
            }
        }
    }
}
