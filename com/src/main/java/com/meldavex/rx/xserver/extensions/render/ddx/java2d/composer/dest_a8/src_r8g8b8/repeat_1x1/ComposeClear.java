/*
 * Clears the clipped area of a destination buffer holding one byte per pixel to zero. compose
 * takes the destination's raw byte storage and stride, and builds a region from the drawable's
 * extents when no clip is passed. For each box it writes 0 into every byte from x1 up to but not
 * including x2, on each row from y1 up to but not including y2.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeClear implements IComposer{

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {

        //destination
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        // Storage and stride are read once before the loops and shared by every box of the region.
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
                // Each row restarts at the box's left edge, because the inner loop has moved dstix
                // only to x2, not to the start of the next row.
                int dstix = y * dstStride + dx1;
                for(int x = dx1; x < dx2; x++) {

                    final byte da = 0;  //dst alpha

                    dstRawStorage[dstix] = da;

                    dstix++;
                }
            }
        }
    }
}
