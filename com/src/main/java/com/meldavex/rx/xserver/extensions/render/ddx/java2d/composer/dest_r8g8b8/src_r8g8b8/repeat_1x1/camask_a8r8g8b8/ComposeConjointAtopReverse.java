/*
 * Blends one source colour with a 24-bit destination through a per-channel mask image, in place.
 * compose reads the source's first pixel and walks each clip box, or the drawable's extents when
 * the clip is null. For each mask colour byte it computes a source factor from 255*255 divided by
 * that byte and a destination factor equal to the byte. It then mixes, rounds and clamps each
 * channel and stores the packed result.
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

public class ComposeConjointAtopReverse implements IComposer {
    /**
     * Int-backed mask whose origin lies at (dstX, dstY) on the destination; its top byte is never
     * read.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
                // Mask rows advance by maskStride while destination rows advance by dstStride, so
                // the two buffers may have different widths.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1;x<dx2;x++,dstix++,maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = ((mv>>>16)&0xff);
                    int faDivG = ((mv>>>8)&0xff);
                    int faDivB = (mv&0xff);

                    // A zero mask byte skips the division and takes the largest int, which the
                    // next step maps to 0.
                    int faR = (faDivR == 0)? Integer.MAX_VALUE:255*255/faDivR;
                    int faG = (faDivG == 0)? Integer.MAX_VALUE:255*255/faDivG;
                    int faB = (faDivB == 0)? Integer.MAX_VALUE:255*255/faDivB;

                    // source factor: 255 minus (255*255 / mask component), zero when that exceeds 255
                    faR = (faR>255)?0:255-faR;
                    faG = (faG>255)?0:255-faG;
                    faB = (faB>255)?0:255-faB;

                    // destination factor: the mask component, capped at 255
                    int fbDiv = 255;
                    int fbR = 255*((mv>>>16)&0xff)/fbDiv;
                    int fbG = 255*((mv>>>8)&0xff)/fbDiv;
                    int fbB = 255*(mv&0xff)/fbDiv;
                    if (fbR>255) fbR = 255;
                    if (fbG>255) fbG = 255;
                    if (fbB>255) fbB = 255;

                    // With the source term at zero, destination 200 under mask 128 gives
                    // (0+25600+127)/255 = 100.
                    int dr = (((sv>>>16)&0xff)*faR + ((dv>>>16)&0xff)*fbR + 127)/255;
                    if (dr>255) dr = 255;

                    int dg = (((sv>>>8)&0xff)*faG + ((dv>>>8)&0xff)*fbG + 127)/255;
                    if (dg>255) dg = 255;

                    int db = ((sv&0xff)*faB + (dv&0xff)*fbB + 127)/255;
                    if (db>255) db = 255;

                    dstRawStorage[dstix] = (dr<<16)|(dg<<8)|(db);
                }
            }
        }
    }
}
