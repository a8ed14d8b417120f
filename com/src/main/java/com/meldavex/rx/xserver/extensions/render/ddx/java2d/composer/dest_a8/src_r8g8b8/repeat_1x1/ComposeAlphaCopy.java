/*
 * Fills the clipped part of a destination buffer holding one byte per pixel with 0xFF. compose
 * fetches the destination storage and stride, and falls back to a region covering the drawable's
 * extents when no clip is given. It then visits every box of the region row by row, overwriting
 * each byte without reading its previous value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAlphaCopy implements IComposer {

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {

        //destination
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        // The stride counts bytes per row, since each pixel takes one element of the byte array.
        final int dstStride = surfaceBuffer.getStorageStride();

        //clips
        // TODO: Use validated clip to avoid this.
        final Region dstClipRegionOnSurface = (dstClipOnSurface != null) ? dstClipOnSurface
                :RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(final Box clipRect : dstClipRegionOnSurface) {

            //source and destination clipped rectangle inside the boundaries of the surface

            final int dx1 = clipRect.getX1();
            final int dy1 = clipRect.getY1();
            final int dx2 = clipRect.getX2();
            final int dy2 = clipRect.getY2();


            // Ranges are half-open: a box from y1 = 2 to y2 = 5 writes rows 2, 3 and 4, and a box
            // with x1 equal to x2 writes nothing.
            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                for(int x = dx1; x < dx2; x++) {

                    //source has no alpha channel, so it is fully opaque
                    final byte da = (byte) 0xFF;

                    dstRawStorage[dstix] = da;

                    dstix++;
                }
            }
        }
    }
}
