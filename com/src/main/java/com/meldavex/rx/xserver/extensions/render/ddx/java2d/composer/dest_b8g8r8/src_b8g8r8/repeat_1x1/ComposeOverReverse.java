/*
 * Rewrites each destination pixel inside the clip from its own current value; the source picture
 * plays no part. Every pixel is read, split into three 8-bit channels and packed back into the low
 * 24 bits. The net effect is that the top byte is cleared and the colour is kept. A null clip is
 * widened to the drawable's extents before the box loops.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOverReverse implements IComposer {
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int dv=0;
        int dr,dg,db;
        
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
                    // The pixel is read before being overwritten in place. For 0xAB00FF10 the
                    // channels are 0x10, 0xFF and 0x00, and 0x0000FF10 is written back.
                    dv = dstRawStorage[dstix];
                    dr=((dv&0xff));
                    dg=((dv>>>8)&0xff);
                    db=((dv>>>16)&0xff);

                    dstRawStorage[dstix]=((db<<16)|(dg<<8)|(dr));
                    dstix++;
                }
            }
        }
    }
}
