/*
 * Fills every pixel of the working destination region with 0; the source picture is never read.
 * compose gets the destination's int storage and its stride, falls back to the drawable's full
 * extents for a null region, and for each box writes from x1 up to x2 exclusive on every row from
 * y1 up to y2 exclusive.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInForCA implements IComposer {
    @Override
    public void compose(Picture src, Picture dst, Region workingDstRegion, int srcXPicOffset, int srcYPicOffset, int dstXPicOffset, int dstYPicOffset) {
        //Input buffers
        IDDXDrawable dstDDXBuffer = dst.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurface = dstDDXBuffer.getBuffer();
        // The cast requires int array storage; anything else throws ClassCastException.
        int[] inDstData = (int[]) dstSurface.getRawStorage();
        int dstPitch = dstSurface.getStorageStride();

        if(workingDstRegion==null) {
            workingDstRegion = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        for (Box box : workingDstRegion) {
            int srcX = box.getX1();
            int srcY = box.getY1();
            int dstX = box.getX2();
            int dstY = box.getY2();

            for (int y = srcY; y < dstY; y++) {
                // The start index is y * dstPitch + x1, so with stride 640, row 3 and column 10
                // writing begins at 1930.
                int in = y * dstPitch + srcX;

                for (int z = srcX; z < dstX; z++) {

                    inDstData[in++] = 0;
                }
            }
        }
    }
}
