/*
 * Runs an atop blend against a destination buffer of one byte per pixel, in which the result alpha
 * equals the destination alpha. compose gets the destination storage and stride, uses the given
 * clip or a region of the drawable's extents when the clip is null, then visits each pixel of
 * every box row by row. Each byte is read and written back with the same value, so the buffer's
 * contents stay as they were.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtop implements IComposer {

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
                    // Masking with 0xFF turns the signed byte into 0 to 255, so 0x80 reads as 128
                    // rather than -128, and 128 is what gets stored again.
                    final byte dv = dstRawStorage[dstix];

                    final int fa = (dv & 0xFF);   //src factor

                    final int da = fa; //dst alpha

                    dstRawStorage[dstix] = (byte) da;

                    dstix++;
                }
            }
        }
    }
}
