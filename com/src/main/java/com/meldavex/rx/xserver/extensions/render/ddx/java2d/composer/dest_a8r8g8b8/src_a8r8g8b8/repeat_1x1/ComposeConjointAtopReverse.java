/*
 * Combines one source colour with each destination pixel inside the clip using reversed conjoint
 * atop weights. The source is scaled by 1 minus min(1, Da/Sa) and the destination by min(1,
 * Sa/Da), both held as 0..255 integers. The colour is index 0 of the packed ARGB source buffer.
 * Results are rounded, clamped to 255 and written back into the destination array, covering the
 * whole drawable when the clip is null.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtopReverse implements IComposer {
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
        // Only index 0 of the source is read, so every pixel gets the same colour.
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

                    {
                        // A zero source alpha pushes the ratio above 255 and so sets fa to 0; a
                        // ratio of exactly 255 also gives 0. With Sa 100 and Da 200 the ratio is
                        // 51000/100 = 510, so fa is 0.
                        int faDiv = (sv>>>24);
                        fa = (faDiv == 0 ? Integer.MAX_VALUE : (255 * (dv>>>24))/faDiv);
                        fa = (fa > 0xff ? 0 : 255 - fa);
                    }

                    {
                        // fb is min(255, 255*Sa/Da), and it is 255 when the destination alpha is
                        // 0; with Sa 100 and Da 200 it is 25500/200 = 127.
                        int fbDiv = (dv>>>24);
                        fb = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (sv>>>24))/fbDiv);
                        if (fb > 0xff) fb = 0xff;
                    }

                    // The example result is (100*0 + 200*127 + 127)/255 = 25527/255 = 100, which
                    // equals the source alpha.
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
