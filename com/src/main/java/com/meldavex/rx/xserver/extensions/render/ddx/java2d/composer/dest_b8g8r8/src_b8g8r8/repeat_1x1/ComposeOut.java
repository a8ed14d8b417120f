/*
 * Clears every pixel the destination clip covers to zero and does not read the source picture. It
 * fetches the destination's backing int array and row stride. When no clip is given it uses the
 * drawable's full extents, then walks each clip box row by row writing zeros.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOut implements IComposer {
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(Box box:dstClipOnSurface) {
            final int box_x1 = box.getX1();
            final int box_y1 = box.getY1();
            final int box_x2 = box.getX2();
            final int box_y2 = box.getY2();
             for(int y=box_y1; y<box_y2; y++) {
                // Storage is row-major with the stride counted in ints, one int per pixel. For
                // stride 640 and a box starting at (10,2), the row begins at index 2*640+10 =
                // 1290.
                int dstix = y*dstStride+box_x1;
                for(int x=box_x1; x<box_x2; x++) {
                    dstRawStorage[dstix] = 0;
                    dstix++;
                }
            }
        }
    }
}
