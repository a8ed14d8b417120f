/*
 * Runs a per-channel blend over every destination pixel in the clip, combining one colour read
 * from the first source int with the pixel already stored. Both alpha values are fixed at 255, so
 * the source factor works out to zero and each channel reduces to its destination value. The pass
 * therefore rewrites each pixel as its own low 24 bits. A null clip is replaced by the drawable's
 * extents first.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSaturate implements IComposer {
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int dv=0;
        int sa, fa, da;
        int dr,dg,db;
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int [] srcRawStorage = (int[])srcBuffer.getRawStorage();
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
                    dv = dstRawStorage[dstix];
                    // both formats are opaque, so the source factor is always zero
                    sa = 255;
                    da = 255;
                    fa = sa - da;
                    if (fa > 255)
                        fa = 255;
                    // With fa at 0 the term becomes (255*d+127)/255, which rounds back to d. For
                    // d=200 it is 51127/255, giving 200, so the cap at 255 is not reached.
                    dr=(((sv&0xff)*fa)+(255*(dv&0xff))+127)/255;
                    if (dr > 255) dr = 255;
                    dg=((((sv>>>8)&0xff)*fa)+(255*((dv>>>8)&0xff))+127)/255;
                    if (dg > 255) dg = 255;
                    db=((((sv>>>16)&0xff)*fa)+(255*((dv>>>16)&0xff))+127)/255;
                    if (db > 255) db = 255;

                    // Channels are repacked into bits 0 to 23, so any top byte in the stored pixel
                    // is dropped.
                    dstRawStorage[dstix]=((db<<16)|(dg<<8)|(dr));
                    dstix++;
                }
            }
        }
    }
}
