/*
 * Applies a conjoint atop blend to a destination of one byte per pixel, with a fully opaque
 * source. compose loads the destination storage and stride, uses the given clip or a region of the
 * drawable's extents, and iterates every pixel of each box row by row. The source factor equals
 * the old value and the destination factor works out to 0, so the rounded mix stores the old value
 * again.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtop implements IComposer {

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

                    // Multiplying by 0xFF and dividing by 0xFF returns the old value itself, which
                    // never exceeds 0xFF.
                    final int fa = Math.min(((0xFF * (dv & 0xFF)) / 0xFF), 0xFF);
                    final int _fb = ((dv & 0xFF) > 0) ? ((0xFF * 0xFF) / (dv & 0xFF)) : Integer.MAX_VALUE; // intentionally the worst case, that avoids division by zero
                    // For any old value the quotient is at least 0xFF (65025 / 255 = 255 at the
                    // top end), so this yields 0: 200 gives 325, which is above 0xFF, and 255
                    // gives 255, whose difference is 0.
                    final int fb_ = (_fb > 0xFF ? 0 : 0xFF - _fb); //dst factor
                    final int fb = Math.min(0xFF, fb_);
                    final int sv = 0xFF;

                    // Adding 0xFF / 2 = 127 before dividing rounds to nearest; with old value 200
                    // this is (51000 + 0 + 127) / 255 = 200.
                    int da = (((sv & 0xFF) * fa + (dv & 0xFF) * fb + (0xFF / 2)) / 0xFF); //dst alpha
                    if (da > 0xFF) {
                        da = 0xFF;
                    }

                    dstRawStorage[dstix] = (byte) da;

                    dstix++;
                }
            }
        }
    }
}
