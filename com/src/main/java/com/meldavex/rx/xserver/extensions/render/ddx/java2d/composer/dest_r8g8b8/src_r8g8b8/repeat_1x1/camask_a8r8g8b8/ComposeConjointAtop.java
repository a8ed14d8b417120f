/*
 * Mixes one source colour with a 24-bit destination through a per-channel mask image, in place in
 * the destination's int storage. compose takes the source's first pixel once and visits each box
 * of the clip, or the whole drawable when the clip is null. For every pixel it derives a source
 * factor and a destination factor from each of the mask's red, green and blue bytes, then mixes
 * and rounds. The arithmetic gives the same numbers as ComposeAtop: the mask weights the source
 * and its inverse weights the destination.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
     * Int-backed mask with its origin at (dstX, dstY); its top byte is ignored.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The source acts as a single colour for every pixel, and its top byte is never read.
        int sv = srcRawStorage[0]; // getting from source only the first pixel

        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box:dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y=dy1;y<dy2;y++) {
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1;x<dx2;x++,dstix++,maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Each mask byte serves twice, as the divisor of the source factor and as an
                    // extra weight on the source in the mix below.
                    int faDivR = ((mv>>>16)&0xff);
                    int faDivG = ((mv>>>8)&0xff);
                    int faDivB = (mv&0xff);

                    // source factor: 255*255 / mask component, capped at 255
                    int faR = (faDivR == 0)? Integer.MAX_VALUE:255*255/faDivR;
                    int faG = (faDivG == 0)? Integer.MAX_VALUE:255*255/faDivG;
                    int faB = (faDivB == 0)? Integer.MAX_VALUE:255*255/faDivB;

                    // Capping before the multiply keeps sv*faDiv*fa at most 255*255*255, well
                    // inside an int. For every nonzero byte the quotient is at least 255, so fa
                    // ends as 255 and sv*faDiv*fa/255 reduces exactly to sv*faDiv. A zero byte
                    // still gives 255 here, but its zero weight removes the source.
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    int fbDiv = 255;
                    // 255*m/255 returns m exactly, so mask 100 gives 100 here and then 255-100 =
                    // 155 below.
                    int fbR = 255*((mv>>>16)&0xff)/fbDiv;
                    int fbG = 255*((mv>>>8)&0xff)/fbDiv;
                    int fbB = 255*(mv&0xff)/fbDiv;

                    // destination factor: inverse of the mask component
                    fbR = (fbR>255)?0:255-fbR;
                    fbG = (fbG>255)?0:255-fbG;
                    fbB = (fbB>255)?0:255-fbB;

                    // With source 200 and destination 100: mask 255 gives (51000+0+127)/255 = 200,
                    // and mask 0 gives (0+25500+127)/255 = 100, as the source is weighted by the
                    // mask.
                    int dr = (((sv>>>16)&0xff)*faDivR*faR/255 + ((dv>>>16)&0xff)*fbR + 127)/255;
                    if (dr>255) dr = 255;

                    int dg = (((sv>>>8)&0xff)*faDivG*faG/255 + ((dv>>>8)&0xff)*fbG + 127)/255;
                    if (dg>255) dg = 255;

                    int db = ((sv&0xff)*faDivB*faB/255 + (dv&0xff)*fbB + 127)/255;
                    if (db>255) db = 255;

                    dstRawStorage[dstix] = (dr<<16)|(dg<<8)|(db);
                }
            }
        }
    }
}
