/*
 * Replaces each destination pixel inside the clip with one source colour scaled by min(1, Da/Sa).
 * The destination therefore contributes only through its alpha, and its colour is discarded. The
 * colour is index 0 of the packed ARGB source buffer, and a null clip covers the whole drawable.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointIn implements IComposer {
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
            // Source - A8R8G8B8, only a single pixel available (repeat = N)
            // Destination - A8R8G8B8

        // Grab the drawable underlying each of the pictures
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dst = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])dst.getRawStorage();
        final int dstStride = dst.getStorageStride();

        ISurfaceBuffer src = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])src.getRawStorage();
        final int sv = srcRawStorage[0]; // Repeat property of source, only need the single pixel

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {    // Only iterate on rectangles specified in the clip
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                // This is the row start in the flat destination array, and the inner loop stops
                // before x2.
                int dstix = y*dstStride+dx1;
                for (int x = dx1; x < dx2; x++, dstix++) {
                    final int dv = dstRawStorage[dstix];

                    int dstA, dstR, dstG, dstB;

                    int fa;

                    {
                        // A zero source alpha takes Integer.MAX_VALUE, which is capped to 255, and
                        // the output alpha still comes out 0. With Sa 255 and Da 128, fa is
                        // 32640/255 = 128.
                        int faDiv = (sv>>>24);
                        fa = (faDiv == 0 ? Integer.MAX_VALUE  : (255 * (dv>>>24))/faDiv);
                        if (fa > 0xff) fa = 0xff;
                    }


                    // No clamp is needed, because the most this can reach is 255*255 + 127 =
                    // 65152, and 65152/255 = 255. With fa 128 and Sa 255 the alpha is 32767/255 =
                    // 128.
                    dstA = ((sv>>>24)*fa + 127)/255;

                    dstR = (((sv>>>16)&0xff)*fa + 127)/255;

                    dstG = (((sv>>>8)&0xff)*fa + 127)/255;

                    dstB = ((sv&0xff)*fa + 127)/255;

                    // The old destination value only fed fa; the new pixel is the scaled source
                    // alone.
                    dstRawStorage[dstix] = (dstA<<24)|(dstR<<16)|(dstG<<8)|dstB;
                }
            }
        }
    }
}
