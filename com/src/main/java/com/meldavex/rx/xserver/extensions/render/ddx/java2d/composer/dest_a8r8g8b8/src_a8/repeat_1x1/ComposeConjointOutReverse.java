/*
 * Applies the reverse conjoint out blend, with the destination as the subject, of a one-pixel A8
 * source to a 32-bit ARGB destination in place. The source alpha is taken once from the first byte
 * and reused. Each pixel in each clip box, or in the drawable extents, has all four channels
 * scaled by what the source alpha leaves of the destination.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOutReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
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

            for (int y = clipY1; y < clipY2; y++)
            {
                // The stride counts int pixels; dstIndex then moves one element per column.
                int dstIndex = (y * dstStride) + clipX1;
                for (int x = clipX1; x < clipX2; x++)
                {
                    // Subject is source = dst
                    int dstPixel = dstRawStorage[dstIndex];
                    // The factor is 255 minus 255*sA/dA, or 0 when that ratio exceeds 255 or dA is
                    // zero (Integer.MAX_VALUE). For sA=64 and dA=128 the ratio is 127 and the
                    // factor is 128; for sA=0 the factor is 255 and the pixel is unchanged.
                    int dstFactor = (dstPixel >>> 24) == 0 ? Integer.MAX_VALUE : (255 * (srcAlpha & 0xff)) / (dstPixel >>> 24);
                    dstFactor = dstFactor > 255 ? 0 : 255 - dstFactor;

                    // Rounded scale: the example alpha is (128*128+127)/255 = 64. The result is
                    // never above 255, so no clamp is needed.
                    int resultAlpha  = (((dstPixel >>> 24) * dstFactor) + 127) / 255;
                    // Colour channels use the same factor, so a factor of 128 roughly halves them.
                    int resultRed    = (((dstPixel >>> 16) & 0xff) * dstFactor + 127) / 255;
                    int resultGreen  = (((dstPixel >>>  8) & 0xff) * dstFactor + 127) / 255;
                    int resultBlue   = ((dstPixel & 0xff) * dstFactor + 127) / 255;

                    dstRawStorage[dstIndex] = (resultAlpha << 24) | (resultRed << 16) | (resultGreen << 8) | (resultBlue);
                    dstIndex++;
                }
            }
        }
    }
}
