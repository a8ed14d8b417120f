/*
 * Composites one source value through a per-channel mask onto a packed 32-bit destination,
 * rewriting each destination pixel in place. compose reads one bit from the source, a mask pixel
 * addressed relative to dstX and dstY, and the destination pixel. From the destination alpha and
 * the mask channels it derives one factor for alpha and one each for red, green and blue. The
 * destination colour channels are only scaled by those factors, while the alpha also gains a
 * source term. Pixels are visited box by box over the clip region, or over the whole drawable when
 * no clip is given.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointAtop implements IComposer {

    /**
     * Mask whose red, green and blue bytes each drive the matching destination channel; its pixels
     * must be packed ints, because compose casts its buffer to DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the top bit of the first source element is used, so sv is 0 or 1 and the same value
        // holds for every destination pixel.
        final int sv = srcRawStorage[0]>>>31;

        // getData returns a copy of the mask raster, so the copy is made once per call, before the
        // loops; the row stride is the image width.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        int dv, mv;


        int faDiv, fa, faR, faG, faB, fbDiv, fbA, fbR, fbG, fbB, da, dr, dg, db;

        // Without a clip, the whole drawable extent is composited.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is indexed relative to dstX and dstY, so every clip box must fall
                // inside the mask rectangle placed at that origin, or the index leaves the array
                // or lands on another row.
                int maskix = (y-dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];
                    faDiv = 255;
                    faR = ((mv>>>16)&0xff);
                    faG = ((mv>>>8)&0xff);
                    faB = ((mv)&0xff);
                    fa = (255*(255-(dv>>>24)))/faDiv;
                    faR = faR==0 ? Integer.MAX_VALUE : (255*(255-(dv>>>24)))/faR;
                    faG = faG==0 ? Integer.MAX_VALUE : (255*(255-(dv>>>24)))/faG;
                    faB = faB==0 ? Integer.MAX_VALUE : (255*(255-(dv>>>24)))/faB;
                    // The division by 255 above is exact, so fa first equals 255 minus the
                    // destination alpha, and this step turns it back into the destination alpha
                    // itself; for alpha 0, fa is 0.
                    fa = fa > 255 ? 0 : (255-fa);
                    faR = faR > 255 ? 0 : (255-faR);
                    faG = faG > 255 ? 0 : (255-faG);
                    faB = faB > 255 ? 0 : (255-faB);
                    // alpha
                    fbDiv = (dv>>>24);
                    // With sv 1 the quotient is 0 for any nonzero destination alpha. With sv 0 it
                    // is at least 255, and a zero alpha gives MAX_VALUE, so both of these clamp to
                    // 255 below.
                    fbA = fbDiv==0 ? Integer.MAX_VALUE : (255*(255-sv*255))/fbDiv;
                    fbR = fbDiv==0 ? Integer.MAX_VALUE : (255*(255-sv*((mv>>>16)&0xff)))/fbDiv;
                    fbG = fbDiv==0 ? Integer.MAX_VALUE : (255*(255-sv*((mv>>>8)&0xff)))/fbDiv;
                    fbB = fbDiv==0 ? Integer.MAX_VALUE : (255*(255-sv*((mv)&0xff)))/fbDiv;
                    fbA = fbA > 255 ? 255 : fbA;
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;
                    // Example: sv 1 and destination alpha 128 give fa 128 and fbA 0, so da =
                    // (255*128+127)/255 = 128. With sv 0, fbA is 255 and da is the destination alpha
                    // too. Adding 127 rounds to nearest.
                    da = (sv*255*fa+(dv>>>24)*fbA+127)/255;
                    da = da > 255 ? 255 : da;
                    // Example: sv 1, destination alpha 255 and mask red 64 give fbR 255*191/255 =
                    // 191, so red 200 becomes (200*191+127)/255 = 150; at destination alpha 0, fbR
                    // clamps to 255 and the red stays as it was.
                    dr = ((((dv>>>16)&0xff)*fbR+127)/255);
                    dg = ((((dv>>>8)&0xff)*fbG+127)/255);
                    db = (((dv&0xff)*fbB+127)/255);
                    // Each channel is at most 255 after the clamps and the rounding divisions, so
                    // the shifts pack them without overlap.
                    dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|db;
                }
            }
        }
    }

}
