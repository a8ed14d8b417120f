/*
 * Walks every box of the destination clip region, or the drawable's whole extent when none is
 * given, and rewrites each covered pixel of the int-backed surface from its three low bytes, so
 * only the top byte changes, to zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAdd implements IComposer {
    
    public ComposeAdd() {}
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Only the destination drawable's buffer is read and written; nothing is taken from the
        // source picture.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        // Stride counts int elements per row, since it scales y directly into the int array.
        int dstStride = surfaceBuffer.getStorageStride();
        int dvPC, dr, dg, db;
        
        //use the whole drawable when no clip is given
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        //compose each surface rectangle
        for(Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            // Boxes are half-open: x2 and y2 themselves are not touched.
            for(int y = dy1; y < dy2; ++y) {
                //compose the pixels for this scanline
                int dix = (y * dstStride) + dx1;
                // The index already points at dx1, so it only advances one element per x.
                for(int x = dx1; x < dx2; ++x) {
                    //get the destination color
                    dvPC = dstRawStorage[dix];
                    //split the color components
                    dr = (dvPC & 0xFF);
                    dg = (dvPC >>> 8) & 0xFF;
                    // For 0xAA123456, dr is 0x56, dg 0x34 and db 0x12, stored back as 0x00123456.
                    db = (dvPC >>> 16) & 0xFF;
                    //store the result
                    dstRawStorage[dix] = (db << 16 | dg << 8 | dr);
                    //increment on the next pixel
                    ++dix;
                }
            }
        }
    }
}
