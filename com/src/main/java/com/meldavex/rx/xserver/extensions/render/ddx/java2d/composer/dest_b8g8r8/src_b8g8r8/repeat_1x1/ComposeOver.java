/*
 * Paints every pixel in the destination clip with one colour taken from the source picture,
 * treated as a single repeated pixel. Only the first int of the source storage is read, once,
 * before the loops, and the destination's existing contents are never read. A null clip becomes
 * the drawable's full extents, and boxes are walked row by row using the destination stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOver implements IComposer {
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int dr,dg,db;
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int [] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only index 0 is read, so the source buffer must hold at least one element.
        int sv = srcRawStorage[0];
        
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(Box box:dstClipOnSurface) {
            final int box_x1 = box.getX1();
            final int box_y1 = box.getY1();
            final int box_x2 = box.getX2();
            final int box_y2 = box.getY2();
            for(int y=box_y1; y<box_y2; y++) {
                int dstix = y*dstStride+box_x1;
                for(int x=box_x1; x<box_x2; x++) {
                    dr=((sv&0xff));
                    dg=((sv>>>8)&0xff);
                    db=((sv>>>16)&0xff);

                    // Repacking keeps bits 0 through 23 and drops the top byte, so a source of
                    // 0xFF123456 splits into 0x56, 0x34 and 0x12 and is stored as 0x00123456.
                    dstRawStorage[dstix]=((db<<16)|(dg<<8)|(dr));
                    dstix++;
                }
            }
        }
    }
}
