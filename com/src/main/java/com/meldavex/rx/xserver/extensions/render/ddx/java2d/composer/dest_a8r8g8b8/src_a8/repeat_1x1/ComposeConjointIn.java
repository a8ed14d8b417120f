/*
 * Applies a conjoint in blend of a one-pixel A8 source to a 32-bit ARGB destination in place. The
 * single source alpha byte serves all pixels, and the clip region, or the drawable extents when
 * there is none, is walked box by box and row by row. Each pixel's alpha becomes the source alpha
 * weighted by a factor taken from the destination alpha, and its colour channels are zeroed.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointIn implements IComposer {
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
                // The stride counts int pixels; dstIndex then steps by one per column within the
                // box.
                int dstIndex = (y * dstStride) + clipX1;
                for (int x = clipX1; x < clipX2; x++)
                {
                    int dstPixel = dstRawStorage[dstIndex];
                    // The factor is min(255, 255*dA/sA); a zero source alpha maps to
                    // Integer.MAX_VALUE and then to 255, which avoids a division by zero. For
                    // sA=200 and dA=100 the factor is 127.
                    int srcFactor = (srcAlpha & 0xff) == 0 ? Integer.MAX_VALUE : (255 * (dstPixel >>> 24)) / (srcAlpha & 0xff);
                    if (srcFactor > 255) {
                        srcFactor = 255;
                    }

                    // Rounded product: with the example, (200*127+127)/255 = 100. The result is at
                    // most (255*255+127)/255 = 255, so no clamp is needed, and a zero source alpha
                    // gives 0.
                    int resultAlpha  = (((srcAlpha & 0xff) * srcFactor) + 127) / 255;

                    // only alpha remains, colour components are cleared
                    dstRawStorage[dstIndex] = (resultAlpha << 24);
                    dstIndex++;
                }
            }
        }
    }
}
