/*
 * Replaces each destination pixel inside the clip with one source colour scaled by fa, which is
 * 255 minus that pixel's top byte. fa also becomes the new top byte. The source is the single int
 * at index 0 of its storage. The old destination colour bytes are not kept. A null clip becomes a
 * region over the whole destination drawable, and boxes are walked row by row through the flat int
 * array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOut implements IComposer {


    /**
     * @see IComposer#compose(Picture,Picture,com.meldavex.rx.xserver.dix.region.Region,int,int,int,int)
     */
    @Override
    public void compose(Picture w_srcp,Picture w_dstp, Region clip,int nxSrc,int nySrc, int nxDst, int nyDst) {
        IDDXDrawable w_dstd = w_dstp.getDrawable().getDDXDrawable();
        IDDXDrawable w_srcd = w_srcp.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstBuf = w_dstd.getBuffer();
        int[] dst = (int[]) dstBuf.getRawStorage();
        int dstStrideInInts = dstBuf.getStorageStride();

        ISurfaceBuffer srcBuf = w_srcd.getBuffer();
        int[] src = (int[]) srcBuf.getRawStorage();

        int sv = src[0];

        if(clip == null) {
            clip = RegionFactory.getInstance().createRegion(w_dstp.getDrawable().getDrawableExtents());
        }


        for(Box box : clip) {


        	
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            for(int y = y1; y < y2; y++) {

                int dstix = y*dstStrideInInts + x1;

                for(int x = x1; x < x2; x++) {

                    int dv = dst[dstix];

                    // A top byte of 255 gives fa 0, so the pixel becomes 0. A top byte of 0 gives
                    // fa 255, which copies the source colour unchanged. For example, a top byte of
                    // 64 gives fa 191, and a source red of 200 becomes (200*191+127)/255 = 150.
                    int fa = (255 - (dv >>> 24));
                    int da = fa;
                    int dr = (((sv>>>16)&0xff) * fa+127) / 255;
                    int dg = (((sv>>>8)&0xff) * fa+127) / 255;
                    int db = ((sv&0xff) * fa+127) / 255;

                    dst[dstix] = ((da) << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                }
            }
        }
    }
};
