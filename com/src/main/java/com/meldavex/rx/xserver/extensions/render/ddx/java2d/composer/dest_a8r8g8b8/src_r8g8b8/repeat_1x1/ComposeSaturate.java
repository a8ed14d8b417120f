/*
 * Adds one source colour to each destination pixel inside the clip, scaled by fa, which is 255
 * minus that pixel's old top byte. Each channel is the old byte plus the rounded source share,
 * clamped to 255. The new top byte is the old one plus fa. The source colour is the int at index 0
 * of its storage, read once. A null clip becomes a region over the destination drawable, and every
 * box is walked row by row in the flat int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSaturate implements IComposer {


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

                    // Multiplying by 255 and then dividing by 255 gives the value back exactly, so
                    // fa stays within 0..255. For example, a top byte of 64 gives 255*191 = 48705,
                    // and 48705/255 = 191.
                    int fa = 255 * (255 - (dv >>> 24)) / 255;
                    if(fa > 255) {
                        fa = 255;
                    }

                    // Since fa is 255 minus the old top byte, this sum is 255 for every pixel.
                    int da = fa + (dv >>> 24);
                    if(da > 255) {
                        da = 255;
                    }

                    // The old byte is scaled by 255 so it survives the divide, and the source
                    // share adds on top with rounding. For example, source red 200, fa 191 and old
                    // red 100 give 63827/255 = 250. A fully transparent destination with full
                    // source and old bytes would reach 510. The clamp keeps each channel within
                    // one byte so it cannot spill into its neighbour when packed.
                    int dr = (((sv>>>16)&0xff) * fa + 255 * ((dv>>>16)&0xff)+127) / 255;
                    if(dr > 255) {
                        dr = 255;
                    }

                    int dg = (((sv>>>8)&0xff) * fa + 255 * ((dv>>>8)&0xff)+127) / 255;
                    if(dg > 255) {
                        dg = 255;
                    }
                    int db = ((sv&0xff) * fa + 255 * (dv&0xff)+127) / 255;
                    if(db > 255) {
                        db = 255;
                    }

                    dst[dstix] = ((da) << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                }
            }
        }
    }
};
