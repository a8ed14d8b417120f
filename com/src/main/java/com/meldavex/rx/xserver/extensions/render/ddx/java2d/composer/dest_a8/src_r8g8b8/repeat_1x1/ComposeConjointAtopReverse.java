/*
 * Applies a reversed conjoint atop blend to a destination of one byte per pixel, with the source
 * taken as fully opaque. compose gets the destination storage and stride, falls back to a region
 * of the drawable's extents when the clip is null, and visits every pixel of each box row by row.
 * The source factor is 0xFF minus the old value and the destination factor is 0xFF, so the rounded
 * mix always stores 0xFF.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtopReverse implements IComposer {

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {

        //destination
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        //clips
        // TODO: Use validated clip to avoid this.
        final Region dstClipRegionOnSurface = (dstClipOnSurface != null) ? dstClipOnSurface
                : RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(final Box clipRect : dstClipRegionOnSurface) {

            //source and destination clipped rectangle inside the boundaries of the surface

            final int dx1 = clipRect.getX1();
            final int dy1 = clipRect.getY1();
            final int dx2 = clipRect.getX2();
            final int dy2 = clipRect.getY2();


            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                for(int x = dx1; x < dx2; x++) {
                    final byte dv = dstRawStorage[dstix];

                    final int fa_ = ((0xFF * (dv & 0xFF)) / 0xFF);
                    // fa_ is at most 0xFF, so the branch taken is always 0xFF - fa_; an old value
                    // of 100 gives 155.
                    final int fa = (fa_ > 0xFF ? 0 : 0xFF - fa_); //src factor

                    final int _fb = ((dv & 0xFF) > 0) ? ((0xFF * 0xFF) / (dv & 0xFF)) : Integer.MAX_VALUE; // intentionally the worst case, that avoids division by zero
                    // The quotient is never below 0xFF, and the sentinel for zero is larger still,
                    // so fb is 0xFF for every old value.
                    final int fb = Math.min(0xFF, _fb); //dst factor
                    final int sv = 0xFF;

                    // With old value 100: (255 * 155 + 100 * 255 + 127) / 255 = 65152 / 255 = 255;
                    // the two products always sum to 65025.
                    int da = (((sv & 0xFF) * fa + (dv & 0xFF) * fb + (0xFF / 2)) / 0xFF); //dst alpha
                    if (da > 0xFF) {
                        // The result is already 255, so the clamp leaves it unchanged.
                        da = 0xFF;
                    }

                    dstRawStorage[dstix] = (byte) da;

                    dstix++;
                }
            }
        }
    }
}
