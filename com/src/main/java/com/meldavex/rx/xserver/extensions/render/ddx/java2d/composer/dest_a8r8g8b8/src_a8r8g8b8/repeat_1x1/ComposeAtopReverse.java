/*
 * Blends one source colour with each destination pixel inside the clip using reversed atop
 * weights. The source is scaled by 255 minus destination alpha and the destination by source
 * alpha, then the two are added and divided by 255. The colour is index 0 of the packed ARGB
 * source buffer. Destination ints are rewritten in place, and a null clip covers the whole
 * drawable.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse implements IComposer {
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
        // One colour serves every pixel, taken from index 0.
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
                int dstix = y*dstStride+dx1;
                for (int x = dx1; x < dx2; x++, dstix++) {
                    final int dv = dstRawStorage[dstix];

                    int dstA, dstR, dstG, dstB;
                    int fa, fb;

                    // Here fa varies with each destination pixel's alpha, and fb is fixed by the
                    // source alpha.
                    fa = 255 - (dv>>>24);
                    fb = sv>>>24;

                    // With source alpha 128 and destination alpha 64, fa is 191 and fb is 128, so
                    // (128*191 + 64*128 + 127)/255 = 32767/255 = 128. The +127 rounds to nearest,
                    // and the clamp covers sums above 255, up to 510.
                    dstA = ((sv>>>24)*fa + (dv>>>24)*fb + 127)/255;
                    if (dstA > 0xff) dstA = 0xff;

                    dstR = (((sv>>>16)&0xff)*fa + ((dv>>>16)&0xff)*fb + 127)/255;
                    if (dstR > 0xff) dstR = 0xff;

                    dstG = (((sv>>>8)&0xff)*fa + ((dv>>>8)&0xff)*fb + 127)/255;
                    if (dstG > 0xff) dstG = 0xff;

                    dstB = ((sv&0xff)*fa + (dv&0xff)*fb + 127)/255;
                    if (dstB > 0xff) dstB = 0xff;

                    dstRawStorage[dstix] = (dstA<<24)|(dstR<<16)|(dstG<<8)|dstB;
                }
            }
        }
    }
}
