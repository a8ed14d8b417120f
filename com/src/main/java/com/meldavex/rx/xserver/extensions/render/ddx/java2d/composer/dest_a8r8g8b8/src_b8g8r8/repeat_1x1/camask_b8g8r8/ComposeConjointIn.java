/*
 * Composites one repeated source colour through a per-channel mask onto an a8r8g8b8 surface with
 * the conjoint In rule, overwriting each pixel in the clip. compose walks each box of the
 * destination clip row by row, reading the destination pixel only for its alpha and the mask pixel
 * at the same offset from (dstX, dstY). For each channel, Fa is Da/M clamped to one, and the
 * destination colour bytes never enter the result. Source and mask hold red in the low byte, and
 * the destination holds it in bits 16-23.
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

/**
 * Conjoint In with a 1x1 repeating source: each channel is source times M times min(1, Da/M). The
 * destination colour is dropped and the stored alpha is Da.
 */
public class ComposeConjointIn implements IComposer {
    /**
     * Indexed with its width as the row stride, and only the low three bytes of each mask int are
     * used.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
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
        // Read once before the loops, since every pixel takes this colour.
        final int sv                       = srcRawStorage[0];

        final int[] maskRawStorage         = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride               = maskImage.getWidth();

        // With no clip, the whole drawable extent is composed.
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
                // A box starting at x=10 with dstX=4 reads from mask column 6 onward.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for(int x=dx1; x<dx2; x++) {
                    int da;
                    int dr;
                    int dg;
                    int db;

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Fa = min(1, Da/M), Fb = 0

                    int faDivA = 255;
                    int faDivR = mv&0xff;
                    int faDivG = (mv>>>8)&0xff;
                    int faDivB = (mv>>>16)&0xff;

                    // 255*Da/255 divides evenly, so this is Da.
                    int faA = 255*(dv>>>24)/255;
                    // A zero mask channel would divide by zero. MAX_VALUE is clamped to 255 below,
                    // and the source weighted by a zero channel is 0 anyway. Da=128, M=200
                    // gives 163.
                    int faR = faDivR==0 ?   Integer.MAX_VALUE : 255*(dv>>>24)/faDivR;
                    int faG = faDivG==0 ?   Integer.MAX_VALUE : 255*(dv>>>24)/faDivG;
                    int faB = faDivB==0 ?   Integer.MAX_VALUE : 255*(dv>>>24)/faDivB;

                    // These clamps must come before the blend, because MAX_VALUE multiplied by a
                    // channel would overflow int.
                    if(faA>255) { faA=255; }
                    if(faR>255) { faR=255; }
                    if(faG>255) { faG=255; }
                    if(faB>255) { faB=255; }



                    // Alpha is stored as Da, unchanged.
                    da = faA;
                    // No clamp is needed, because both factors are at most 255, so the largest
                    // result is (255*255+127)/255 = 255. For Sr=255 and M=200, the source term is
                    // 200, and with Da=128 it gives (200*163+127)/255 = 128.
                    dr = ((((sv&0xff) * (mv&0xff) + 127) / 255)*faR+127)/255;
                    dg = (((((sv>>>8)&0xff) * ((mv>>>8)&0xff) + 127) / 255)*faG+127)/255;
                    db = (((((sv>>>16)&0xff) * ((mv>>>16)&0xff) + 127) / 255)*faB+127)/255;

                    // The destination's old colour bytes were never read, so they are replaced
                    // outright.
                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;

                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
