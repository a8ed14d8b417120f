/*
 * Applies the reverse conjoint over blend, with the destination as the subject, of a one-pixel A8
 * source onto a 32-bit ARGB destination in place. One source alpha byte is read and shared. For
 * each pixel of each box in the clip region, or in the drawable extents, the destination alpha is
 * kept at full weight and the source alpha is added in proportion to the coverage the destination
 * leaves. Colour channels are written back unchanged.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOverReverse implements IComposer {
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
                // The stride counts int pixels; dstIndex advances by one per column.
                int dstIndex = (y * dstStride) + clipX1;
                for (int x = clipX1; x < clipX2; x++)
                {
                    // Subject is source = dst
                    int dstPixel = dstRawStorage[dstIndex];

                    // The factor is 255 minus 255*dA/sA, or 0 when the ratio exceeds 255; a zero
                    // source alpha gives Integer.MAX_VALUE and so 0. For sA=200 and dA=100 the
                    // ratio is 127, so the factor is 128.
                    int srcFactor = (srcAlpha & 0xff) == 0 ? Integer.MAX_VALUE : (255 * (dstPixel >>> 24)) / (srcAlpha & 0xff);
                    srcFactor = srcFactor > 255 ? 0 : 255 - srcFactor;

                    // Example: (200*128 + 255*100 + 127)/255 = 200. The clamp keeps the value
                    // within the 8-bit alpha field.
                    int resultAlpha  = (((srcAlpha & 0xff) * srcFactor) + (255 * (dstPixel >>> 24)) + 127) / 255;
                    if (resultAlpha > 255) {
                        resultAlpha = 255;
                    }
                    // Destination colour at full weight is copied as it is, without a *255/255
                    // round trip.
                    int resultRed    = ((dstPixel >>> 16) & 0xff);
                    int resultGreen  = ((dstPixel >>>  8) & 0xff);
                    int resultBlue   = (dstPixel & 0xff);

                    // The colour fields come from the same pixel, so only the alpha byte can
                    // change.
                    dstRawStorage[dstIndex] = (resultAlpha << 24) | (resultRed << 16) | (resultGreen << 8) | (resultBlue);
                    dstIndex++;
                }
            }
        }
    }
}
