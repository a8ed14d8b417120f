/*
 * Walks every destination pixel inside the clip and splits it into its top byte and three lower
 * bytes. It then packs them back in the same positions, so each visited pixel is rewritten with
 * the value it already held. No source storage is read. A null clip is replaced by one region
 * covering the destination drawable's extents. Each box row starts at y times the stride plus x1
 * in the destination int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInReverse implements IComposer {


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

                // The stride is counted in ints, so the row start is a direct index into the int
                // array with no byte scaling.
                int dstix = y*dstStrideInInts + x1;

                for(int x = x1; x < x2; x++) {

                    int dv = dst[dstix];

                    int da = dv >>> 24;
                    int dr = (dv >>> 16) & 0xff;
                    int dg = (dv >>> 8) & 0xff;
                    int db = dv & 0xff;

                    // The unsigned shift leaves da in 0..255, so shifting it back by 24 restores
                    // the original top byte, including its sign bit.
                    dst[dstix] = ((da) << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                }
            }
        }
    }
};
