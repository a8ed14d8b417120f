/*
 * Blends one repeated source colour through a per-channel mask onto an a8r8g8b8 surface with the
 * conjoint Atop rule, in place. For each channel, Fa and Fb are derived from destination alpha and
 * that channel's mask byte, and their ratios are clamped so they are never more than one. compose
 * walks each box of the destination clip row by row, pairing each destination pixel with the mask
 * pixel at the same offset from (dstX, dstY). Source and mask hold red in the low byte, and the
 * destination holds it in bits 16-23. Destination alpha comes out unchanged.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtop implements IComposer {

    /**
     * On every compose call the mask is read with its width as the row stride, and only the low
     * three bytes of each int are used.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner          = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner              = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer          = surfaceOwner.getBuffer();
        final int[] dstRawStorage          = (int[])surfaceBuffer.getRawStorage();
        final int dstStride                = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer        = srcOwner.getBuffer();
        final int[] srcRawStorage          = (int[])srcBuffer.getRawStorage();
        // Read once, so every pixel uses the same colour.
        final int sv                       = srcRawStorage[0];

        final int[] maskRawStorage         = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride               = maskImage.getWidth();

        // A null clip composes the whole drawable extent.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for(int y=dy1; y<dy2; y++) {
                int dstix  = y*dstStride+dx1;
                // A box starting at x=10 with dstX=4 starts at mask column 6.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for(int x=dx1; x<dx2; x++) {
                    int da;
                    int dr;
                    int dg;
                    int db;

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Fa = min(1, Da/M), Fb = 1 - min(1, M/Da)

                    int faDivA = 255;
                    int faDivR = mv&0xff;
                    int faDivG = (mv>>>8)&0xff;
                    int faDivB = (mv>>>16)&0xff;

                    // 255*Da/255 divides evenly, so faA is exactly Da.
                    int faA = 255*(dv>>>24)/255;
                    // A zero mask channel would divide by zero, so the result becomes MAX_VALUE
                    // and is clamped to 255 below. For Da=128 and M=200, faR is 32640/200 = 163.
                    int faR = faDivR==0 ?   Integer.MAX_VALUE : 255*(dv>>>24)/faDivR;
                    int faG = faDivG==0 ?   Integer.MAX_VALUE : 255*(dv>>>24)/faDivG;
                    int faB = faDivB==0 ?   Integer.MAX_VALUE : 255*(dv>>>24)/faDivB;


                    // These clamps must stay ahead of the blend, because MAX_VALUE multiplied by a
                    // channel would overflow int.
                    if(faA>255) { faA=255; }
                    if(faR>255) { faR=255; }
                    if(faG>255) { faG=255; }
                    if(faB>255) { faB=255; }



                    int fbDiv = dv>>>24;
                    // When Da is 0, MAX_VALUE stands in and Fb becomes 0. For every Da from 1 to
                    // 255, 255*255/Da is at least 255, so fbA always ends as 0.
                    int fbA = fbDiv==0 ? Integer.MAX_VALUE : (255*255/fbDiv);
                    int fbR = fbDiv==0 ? Integer.MAX_VALUE : (255*(mv&0xff)    /fbDiv);
                    int fbG = fbDiv==0 ? Integer.MAX_VALUE : (255*((mv>>>8)&0xff)    /fbDiv);
                    int fbB = fbDiv==0 ? Integer.MAX_VALUE : (255*((mv>>>16)&0xff)    /fbDiv);



                    // Above 255 means M/Da is greater than one, which gives 0, and exactly 255
                    // also gives 0. For Da=128, M=200, fbR is 398 and becomes 0. For Da=255,
                    // M=100, it is 100 and becomes 155.
                    fbA = fbA > 255 ? 0 : 255-fbA;
                    fbR = fbR > 255 ? 0 : 255-fbR;
                    fbG = fbG > 255 ? 0 : 255-fbG;
                    fbB = fbB > 255 ? 0 : 255-fbB;

                    // With fbA at 0, this yields Da, so alpha is unchanged.
                    da = (255*faA+(dv>>>24)*fbA+127)/255;
                    if(da>255) { da=255; }
                    // For Sr=255, M=200, Da=128, Dr=100, the source term is 200, faR is 163 and
                    // fbR is 0, giving (200*163+127)/255 = 128. The destination colour drops out.
                    dr = ((((sv&0xff) * (mv&0xff) + 127) / 255)*faR+((dv>>>16)&0xff)*fbR+127)/255;
                    if(dr>255) { dr=255; }
                    dg = (((((sv>>>8)&0xff) * ((mv>>>8)&0xff) + 127) / 255)*faG+((dv>>>8)&0xff)*fbG+127)/255;
                    if(dg>255) { dg=255; }
                    db = (((((sv>>>16)&0xff) * ((mv>>>16)&0xff) + 127) / 255)*faB+(dv&0xff)*fbB+127)/255;
                    if(db>255) { db=255; }


                    // Repacks into the destination's a8r8g8b8 order.
                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;

                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
