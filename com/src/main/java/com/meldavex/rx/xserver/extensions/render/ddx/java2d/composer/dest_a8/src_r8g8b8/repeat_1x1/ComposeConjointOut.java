/*
 * Applies a conjoint out blend to a destination of one byte per pixel, storing the part of full
 * alpha that the destination leaves uncovered. compose gets the destination storage and stride,
 * takes the given clip or a region of the drawable's extents, and walks every box row by row. Each
 * byte becomes 0xFF minus its old value, so 0 turns into 0xFF and 0xFF into 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOut implements IComposer {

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

                    // Multiplying and then dividing by 0xFF gives back the old value, which is at
                    // most 0xFF.
                    final int fa_ = ((0xFF * (dv & 0xFF)) / 0xFF);
                    // fa_ never exceeds 0xFF, so the 0 branch is not taken; an old value of 60
                    // gives 255 - 60 = 195.
                    final int fa = (fa_ > 0xFF ? 0 : 0xFF - fa_); //src factor

                    final int da = fa; //dst alpha

                    dstRawStorage[dstix] = (byte) da;

                    dstix++;
                }
            }
        }
    }
}
