/*
 * Blends one constant source pixel into an ARGB destination buffer through a per-channel mask, in
 * place over each box of the clip. Per channel the source factor is 255 minus 255*Da/m, or 0 once
 * that quotient passes 255 or m is zero. The destination factor is min(255, 255*m/Da), and 255
 * when Da is 0. The alpha factors always sum to 255, so every written pixel has alpha 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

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
     * Per-channel mask: red, green and blue factors come from bits 16-23, 8-15 and 0-7; its top
     * byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // 1x1 repeating source: its single pixel is used for every destination pixel
        int sv = srcRawStorage[0];
        // Throws ClassCastException unless the mask raster is backed by an int array.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // A null clip covers the whole drawable, built as a region from its extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1;y < dy2; y++) {
                int dstix  = (y * dstStride) + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY), and each row advances
                // by the mask image width.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = 255;
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = mv & 0xFF;
                    int faA = ((255 * (dv >>> 24)) / faDivA);
                    // A zero mask channel takes MAX_VALUE, which the step below turns into a
                    // factor of 0.
                    int faR = faDivR == 0?Integer.MAX_VALUE:((255 * (dv >>> 24)) / faDivR);
                    int faG = faDivG == 0?Integer.MAX_VALUE:((255 * (dv >>> 24)) / faDivG);
                    int faB = faDivB == 0?Integer.MAX_VALUE:((255 * (dv >>> 24)) / faDivB);

                    // E.g. Da 100, mask 200: 25500/200 = 127, so faR is 128; Da 255 with any mask
                    // up to 255 gives at least 255, so 0 or lower is floored to 0.
                    faA = faA > (0xFF)?0:(0xFF-faA);
                    faR = faR > (0xFF)?0:(0xFF-faR);
                    faG = faG > (0xFF)?0:(0xFF-faG);
                    faB = faB > (0xFF)?0:(0xFF-faB);


                    int fbDiv = (dv >>> 24);
                    // For any Da the quotient is at least 255 and Da 0 takes MAX_VALUE, so fbA
                    // always clamps to 255; with faA = 255 - Da the alpha sum is (65025+127)/255 =
                    // 255.
                    int fbA = fbDiv == 0?Integer.MAX_VALUE:((255*255) / fbDiv);
                    // Da 0 makes every destination factor 255, keeping the destination channel
                    // whole; Da 100 and mask 200 give 510, clamped to 255.
                    int fbR = fbDiv == 0?Integer.MAX_VALUE:((255*((mv >>> 16) & 0xFF)) / (fbDiv));
                    int fbG = fbDiv == 0?Integer.MAX_VALUE:((255*((mv >>> 8) & 0xFF)) / (fbDiv));
                    int fbB = fbDiv == 0?Integer.MAX_VALUE:((255*((mv) & 0xFF)) / (fbDiv));
                    if (fbA > 0xFF) {fbA = 0xFF;}
                    if (fbR > 0xFF) {fbR = 0xFF;}
                    if (fbG > 0xFF) {fbG = 0xFF;}
                    if (fbB > 0xFF) {fbB = 0xFF;}


                    int da = ((0xFF*faA + (dv >>> 24)*fbA + 0x7F)/0xFF);
                    if (da > 0xFF) {
                        da = 0xFF;
                    }
                    // Worked case: srcR 80, mask 200, Da 100, dstR 50 give scaled source
                    // (16000+127)/255 = 63, so (63*128 + 50*255 + 127)/255 = 82.
                    int dr = (((sv & 0xFF)*faDivR + 0x7F)/0xFF*faR + ((dv >>> 16) & 0xFF)*fbR + 0x7F)/0xFF;
                    if (dr > 0xFF) {
                        dr = 0xFF;
                    }
                    int dg = ((((sv >>> 8) & 0xFF)*faDivG + 0x7F)/0xFF*faG + ((dv >>> 8) & 0xFF)*fbG + 0x7F)/0xFF;
                    if (dg > 0xFF) {
                        dg = 0xFF;
                    }
                    int db =((((sv >>> 16) & 0xFF)*faDivB + 0x7F)/0xFF*faB + ((dv) & 0xFF)*fbB + 0x7F)/0xFF;
                    if (db > 0xFF) {
                        db = 0xFF;
                    }
                    // Packed as alpha, red, green, blue from the top byte down; the clamps keep
                    // each channel inside its byte.
                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
