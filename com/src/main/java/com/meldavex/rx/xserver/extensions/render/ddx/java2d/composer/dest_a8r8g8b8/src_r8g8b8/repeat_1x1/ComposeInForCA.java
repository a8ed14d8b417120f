/*
 * Multiplies the red, green and blue bytes of each destination pixel inside the clip by the
 * matching bytes of one source pixel, and keeps the destination's top byte. The source pixel is
 * read once from index 0 of the source storage. A null clip becomes one region over the whole
 * destination drawable. Each clip box is then walked row by row through the flat destination int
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

public class ComposeInForCA implements IComposer {


    @Override
    public void compose(Picture w_srcp,Picture w_dstp, Region clip,int nxSrc,int nySrc, int nxDst, int nyDst) {
        IDDXDrawable w_dstd = w_dstp.getDrawable().getDDXDrawable();
        IDDXDrawable w_srcd = w_srcp.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstBuf = w_dstd.getBuffer();
        int[] dst = (int[]) dstBuf.getRawStorage();
        int dstStrideInInts = dstBuf.getStorageStride();

        ISurfaceBuffer srcBuf = w_srcd.getBuffer();
        int[] src = (int[]) srcBuf.getRawStorage();

        // Only the first int of the source storage is read, and the same value is used for every
        // destination pixel.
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

                    int da = dv >>> 24;
                    // Adding 127 before the integer divide by 255 rounds the product to the
                    // nearest value. For example, 200 times 100 is 20000, plus 127 is 20127, and
                    // divided by 255 gives 78. A factor of 255 returns the other byte unchanged.
                    int dr = (((sv>>>16)&0xff) * ((dv>>>16)&0xff)+127) / 255;
                    int dg = (((sv>>>8)&0xff) * ((dv>>>8)&0xff)+127) / 255;
                    int db = ((sv&0xff) * (dv&0xff)+127) / 255;

                    dst[dstix] = ((da) << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                }
            }
        }
    }
};
