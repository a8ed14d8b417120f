/*
 * Overwrites the alpha byte of each destination pixel inside the clip with the alpha of one source
 * colour, and leaves the destination's red, green and blue as they were. The source colour is the
 * first int of the source buffer. A null clip falls back to the destination drawable's full
 * extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAlphaCopy implements IComposer {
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
        // Only index 0 is read, so every destination pixel gets the same alpha.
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
                // This is the start of row y in the flat destination array; the inner loop then
                // steps one int per pixel up to the excluded x2.
                int dstix = y*dstStride+dx1;
                for (int x = dx1; x < dx2; x++, dstix++) {
                    final int dv = dstRawStorage[dstix];

                    final int dstA, dstR, dstG, dstB;

                    // Source 0x40FF0000 over destination 0xFF102030 yields 0x40102030; no clamping
                    // is needed because each byte is already 0..255.
                    dstA = sv>>>24;

                    dstR = (dv>>>16)&0xff;

                    dstG = (dv>>>8)&0xff;

                    dstB = dv&0xff;

                    dstRawStorage[dstix] = (dstA<<24)|(dstR<<16)|(dstG<<8)|dstB;
                }
            }
        }
    }
}
