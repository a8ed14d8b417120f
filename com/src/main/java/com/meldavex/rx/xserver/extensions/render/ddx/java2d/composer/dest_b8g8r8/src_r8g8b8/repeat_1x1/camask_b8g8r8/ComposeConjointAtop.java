/*
 * Blends one source colour into a 32-bit destination surface through a per-channel mask, in place,
 * deriving a source factor fa and a destination factor fb for each channel of each pixel. compose
 * gathers the destination, source and mask int arrays, uses the drawable's extents when no clip is
 * given, and walks each clip box row by row with the mask index offset by (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Conjoint atop through a component-alpha mask. Each channel is src times mask times fa plus dst
 * times fb, over 255, rounded and clamped.
 */
public class ComposeConjointAtop implements IComposer {
    private final BufferedImage maskImage;
    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only element 0 of the source storage is read, so every pixel uses the same colour, with
        // red in bits 16 to 23 and blue in the low byte.
        int sv = srcRawStorage[0];
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            final int dx1,dy1,dx2,dy2;
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();
            for (int y=dy1; y<dy2; y++) {
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1; x<dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Mask channels pair red with the low byte and blue with bits 16 to 23, the
                    // same order as the destination.
                    int faDivR = (mv&0xff);
                    int faDivG = (mv>>>8&0xff);
                    int faDivB = (mv>>>16&0xff);
                    // A zero mask channel takes Integer.MAX_VALUE instead of dividing by zero;
                    // either way the clamp below lowers it, and since 65025 / m is at least 255
                    // for every m from 1 to 255, fa ends at 255 for every mask value.
                    int faR = faDivR==0 ? Integer.MAX_VALUE : 255*255/faDivR;
                    int faG = faDivG==0 ? Integer.MAX_VALUE : 255*255/faDivG;
                    int faB = faDivB==0 ? Integer.MAX_VALUE : 255*255/faDivB;
                    if (faR>255) {
                        faR = 255;
                    }
                    if (faG>255) {
                        faG = 255;
                    }
                    if (faB>255) {
                        faB = 255;
                    }
                    int fbDiv = 255;
                    int fbR = fbDiv*(mv&0xff)/255;
                    int fbG = fbDiv*(mv>>>8&0xff)/255;
                    int fbB = fbDiv*(mv>>>16&0xff)/255;
                    // fb becomes 255 minus the mask channel, so mask 0 leaves the destination
                    // channel as it was and mask 255 replaces it with the source channel.
                    fbR = (fbR>255) ? 0 : 255-fbR;
                    fbG = (fbG>255) ? 0 : 255-fbG;
                    fbB = (fbB>255) ? 0 : 255-fbB;
                    // Because fa is 255, each source term sv * faDiv * fa / 255 equals source
                    // times mask exactly; the largest product, 255 cubed, fits well within an int.
                    int dr,dg,db;
                    // Example: src 100, dst 200, mask 128 gives fa 255 and fb 127, so (12800 +
                    // 25400 + 127) / 255 = 150. The sum stays within 255; the clamp only guards it.
                    dr = ((sv>>>16&0xff)*faDivR*faR/255+((dv&0xff)*fbR)+(fbDiv/2))/fbDiv; if (dr>fbDiv) {dr = fbDiv;};
                    dg = ((sv>>>8&0xff)*faDivG*faG/255+((dv>>>8&0xff)*fbG)+(fbDiv/2))/fbDiv; if (dg>fbDiv) {dg = fbDiv;};
                    db = ((sv&0xff)*faDivB*faB/255+((dv>>>16&0xff)*fbB)+(fbDiv/2))/fbDiv; if (db>fbDiv) {db = fbDiv;};
                    // The top byte is written as zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    dstix++;maskix++;
                }
            }
        }
    }
}
