/*
 * Blends one repeated source colour through a per-channel mask onto an a8r8g8b8 surface with the
 * conjoint reverse Atop rule, in place. Per channel, Fa is one minus the clamped Da/M ratio and Fb
 * is the clamped M/Da ratio. compose visits each box of the destination clip row by row and reads
 * the mask pixel at the same offset from (dstX, dstY). Source and mask keep red in the low byte,
 * and the destination keeps it in bits 16-23. Every pixel written ends fully opaque.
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

public class ComposeConjointAtopReverse implements IComposer {

    /**
     * The mask's width serves as its row stride, and its top byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
        // One colour for every pixel, so it is read once before the loops.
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
                // Mask (0,0) lines up with destination (dstX, dstY).
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for(int x=dx1; x<dx2; x++) {
                    int da;
                    int dr;
                    int dg;
                    int db;

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Fa = 1 - min(1, Da/M), Fb = min(1, M/Da)

                    int faDivA = 255;
                    int faDivR = mv&0xff;
                    int faDivG = (mv>>>8)&0xff;
                    int faDivB = (mv>>>16)&0xff;

                    // Comes out as Da exactly and is then turned into 255-Da below.
                    int faA = 255*(dv>>>24)/255;
                    // A zero mask channel yields MAX_VALUE, which the next step turns into Fa 0.
                    // The source term is 0 then in any case.
                    int faR = faDivR==0 ?   Integer.MAX_VALUE : 255*(dv>>>24)/faDivR;
                    int faG = faDivG==0 ?   Integer.MAX_VALUE : 255*(dv>>>24)/faDivG;
                    int faB = faDivB==0 ?   Integer.MAX_VALUE : 255*(dv>>>24)/faDivB;



                    // Above 255 means Da/M is greater than one, so Fa is 0. For Da=128, M=200, faR
                    // is 163 and becomes 92.
                    faA = faA > 255 ? 0 : 255-faA;
                    faR = faR > 255 ? 0 : 255-faR;
                    faG = faG > 255 ? 0 : 255-faG;
                    faB = faB > 255 ? 0 : 255-faB;

                    int fbDiv = dv>>>24;
                    // When Da is 0, MAX_VALUE is clamped to 255. For any other Da, 255*255/Da is
                    // at least 255, so fbA always ends as 255.
                    int fbA = fbDiv==0 ? Integer.MAX_VALUE : (255*255/fbDiv);
                    int fbR = fbDiv==0 ? Integer.MAX_VALUE : (255*(mv&0xff)    /fbDiv);
                    int fbG = fbDiv==0 ? Integer.MAX_VALUE : (255*((mv>>>8)&0xff)    /fbDiv);
                    int fbB = fbDiv==0 ? Integer.MAX_VALUE : (255*((mv>>>16)&0xff)    /fbDiv);

                    // These clamps must run before the blend, since MAX_VALUE multiplied by a
                    // channel would overflow int.
                    if(fbA>255) { fbA=255; }
                    if(fbR>255) { fbR=255; }
                    if(fbG>255) { fbG=255; }
                    if(fbB>255) { fbB=255; }


                    // (255*(255-Da) + Da*255 + 127)/255 = 255 for every Da, so alpha always
                    // becomes 255.
                    da = (255*faA+(dv>>>24)*fbA+127)/255;
                    if(da>255) { da=255; }
                    // For Sr=255, M=200, Da=128, Dr=100, the source term is 200, giving (200*92 +
                    // 100*255 + 127)/255 = 172.
                    dr = ((((sv&0xff) * (mv&0xff) + 127) / 255)*faR+((dv>>>16)&0xff)*fbR+127)/255;
                    // This clamp can fire. When Da is 0, both factors are 255, so a source term of
                    // 200 with Dr=100 gives 300, which is cut to 255 to keep it out of the alpha
                    // bits.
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
