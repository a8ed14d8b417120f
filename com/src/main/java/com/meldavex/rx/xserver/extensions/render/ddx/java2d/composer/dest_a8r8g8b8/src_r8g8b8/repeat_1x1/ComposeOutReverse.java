/*
 * Sets to 0 every destination int that lies inside the clip and leaves the rest of the buffer
 * untouched. No source pixel is read. A null clip is replaced by one region covering the whole
 * destination drawable, so the entire surface is cleared. Each clip box is filled one row at a
 * time, starting at y times the stride plus x1 in the flat int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOutReverse implements IComposer {


    /**
     * @see IComposer#compose(Picture,Picture,com.meldavex.rx.xserver.dix.region.Region,int,int,int,int)
     */
    @Override
    public void compose(Picture w_srcp,Picture w_dstp, Region clip,int nxSrc,int nySrc, int nxDst, int nyDst) {
        IDDXDrawable w_dstd = w_dstp.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstBuf = w_dstd.getBuffer();
        int[] dst = (int[]) dstBuf.getRawStorage();
        int dstStrideInInts = dstBuf.getStorageStride();

        if(clip == null) {
            clip = RegionFactory.getInstance().createRegion(w_dstp.getDrawable().getDrawableExtents());
        }


        for(Box box : clip) {


            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            for(int y = y1; y < y2; y++) {

                // Only ints from x1 up to x2 in each row are touched, not the rest of the stride.
                // A box reaching outside the array makes Java throw
                // ArrayIndexOutOfBoundsException.
                int dstix = y*dstStrideInInts + x1;

                for(int x = x1; x < x2; x++) {

                    dst[dstix] = 0;
                    dstix++;
                }
            }
        }
    }
};
