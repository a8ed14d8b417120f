/*
 * Runs a reversed atop blend on a destination buffer of one byte per pixel, where the opaque
 * source fills in whatever alpha the destination lacks. compose fetches the destination storage
 * and stride, picks the given clip or a region over the drawable's extents, and walks every box
 * row by row. For each byte the source factor is 0xFF minus the old value, and adding the old
 * value back gives 0xFF in every case.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse implements IComposer {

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

                    // With an old value of 100 the factor is 155, and 155 + 100 = 255.
                    final int fa = 0xFF - (dv & 0xFF); //src factor

                    int da = fa + (dv & 0xFF); //dst alpha
                    // The sum is never above 0xFF, so the clamp does not change the result.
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
