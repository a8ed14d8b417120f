/*
 * Replaces each destination pixel inside the clip with one constant source pixel, scaled per
 * channel by a mask and by how transparent the destination is. Alpha becomes 255 - Da. Each colour
 * channel is the source channel times its mask channel m, then times 255 - 255*Da/m; that factor
 * is 0 once the quotient passes 255 or m is zero. The old destination colour is never read, and
 * the source buffer is read only at index 0.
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

public class ComposeConjointOut  implements IComposer {

    /**
     * Per-channel mask: red, green and blue factors come from bits 16-23, 8-15 and 0-7; its top
     * byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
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
                    // A zero mask channel takes MAX_VALUE, so the step below sets its factor to 0.
                    int faR = faDivR == 0?Integer.MAX_VALUE:((255 * (dv >>> 24)) / faDivR);
                    int faG = faDivG == 0?Integer.MAX_VALUE:((255 * (dv >>> 24)) / faDivG);
                    int faB = faDivB == 0?Integer.MAX_VALUE:((255 * (dv >>> 24)) / faDivB);

                    // E.g. Da 100, mask 200: 25500/200 = 127, so faR is 128; Da 200, mask 100
                    // gives 510, so faR is 0 and the channel is cleared; Da 0 gives 255 for any
                    // nonzero mask.
                    faA = faA > (0xFF)?0:(0xFF-faA);
                    faR = faR > (0xFF)?0:(0xFF-faR);
                    faG = faG > (0xFF)?0:(0xFF-faG);
                    faB = faB > (0xFF)?0:(0xFF-faB);

                    // faA is 255 - Da, so an opaque destination is written with alpha 0.
                    int da = faA;
                    // Source red is the low byte of sv, scaled by its mask channel and rounded to
                    // nearest. E.g. srcR 200, mask 128 gives 100, and with faR 128
                    // (12800+127)/255 = 50.
                    int dr = (((sv & 0xFF) * faDivR + 0x7F) / 0xFF * faR + 0x7F) / 0xFF;
                    int dg = ((((sv >>> 8) & 0xFF) * faDivG + 0x7F) / 0xFF * faG + 0x7F) / 0xFF;
                    int db = ((((sv >>> 16) & 0xFF) * faDivB + 0x7F) / 0xFF * faB + 0x7F) / 0xFF;
                    // Each channel stays within 0..255, so packing needs no clamp.
                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
                    // Both indexes step one pixel together so mask and destination columns stay
                    // aligned.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
