/*
 * Sets every destination pixel inside the clip to zero, which is black with a zero top byte, and
 * never reads the source picture. When no clip is passed, the whole drawable extent is cleared.
 * Boxes are in surface coordinates, and each row starts at y times the stride, counted in ints,
 * plus the box's left edge.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeClear implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        // surface is the destination surface
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for ( Box box : dstClipOnSurface ) {
            int dx1, dy1, dx2, dy2;

            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            for ( int y = dy1; y < dy2; y++ ) {
                int dstix = (y * dstStride) + dx1;

                for ( int x = dx1; x < dx2; x++ ) {
                    // The shifted zeros follow the red, green and blue packing the other composers
                    // write, and the stored value is simply 0.
                    dstRawStorage[dstix] = (0 << 16) | (0 << 8) | (0 << 0);
                    dstix++;
                }
            }
        }
    }
}
