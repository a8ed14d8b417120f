/*
 * Applies the reverse conjoint atop blend, with the destination as the subject, of a one-pixel A8
 * source onto a 32-bit ARGB destination in place. The source alpha byte is fetched once and shared
 * by every pixel, while the clip region, or else the drawable extents, is walked box by box and
 * row by row. For each pixel, two factors taken from the ratio of the two alphas weight the alpha
 * sum, and the destination colour is scaled by the destination factor alone.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtopReverse implements IComposer {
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
                // The stride is in int pixels, because dstIndex then advances by one per column.
                int dstIndex = (y * dstStride) + clipX1;
                for (int x = clipX1; x < clipX2; x++)
                {
                    // Subject is source = dst

                    int dstPixel = dstRawStorage[dstIndex];
                    // Source factor is 255 minus 255*dA/sA, or 0 when the ratio exceeds 255; a
                    // zero source alpha yields Integer.MAX_VALUE and so a factor of 0. For sA=128
                    // and dA=64 the ratio is 127, giving 128.
                    int srcFactor = (srcAlpha & 0xff) == 0 ? Integer.MAX_VALUE : (255 * (dstPixel >>> 24)) / (srcAlpha & 0xff);
                    srcFactor = srcFactor > 255 ? 0 : 255 - srcFactor;

                    // Destination factor is min(255, 255*sA/dA), and a zero destination alpha
                    // gives 255 instead of a division by zero. For sA=128 and dA=64 it is 510,
                    // which clamps to 255.
                    int dstFactor = (dstPixel >>> 24) == 0 ? Integer.MAX_VALUE : (255 * (srcAlpha & 0xff)) / (dstPixel >>> 24);
                    if (dstFactor > 255) {
                        dstFactor = 255;
                    }

                    // Rounded weighted sum: for the example, (128*128 + 64*255 + 127)/255 = 128.
                    // The clamp keeps the sum within one byte.
                    int resultAlpha  = (((srcAlpha & 0xff) * srcFactor) + ((dstPixel >>> 24) * dstFactor) + 127) / 255;
                    if (resultAlpha > 255) {
                        resultAlpha = 255;
                    }

                    // With dstFactor at 255 a channel comes back unchanged, since (c*255+127)/255
                    // equals c for every c from 0 to 255.
                    int resultRed    = (((dstPixel >>> 16) & 0xff) * dstFactor + 127) / 255;
                    int resultGreen  = (((dstPixel >>>  8) & 0xff) * dstFactor + 127) / 255;
                    int resultBlue   = ((dstPixel & 0xff) * dstFactor + 127) / 255;

                    // All four components are bounded by 255, so the packed fields stay separate.
                    dstRawStorage[dstIndex] = (resultAlpha << 24) | (resultRed << 16) | (resultGreen << 8) | (resultBlue);
                    dstIndex++;
                }
            }
        }
    }
}
