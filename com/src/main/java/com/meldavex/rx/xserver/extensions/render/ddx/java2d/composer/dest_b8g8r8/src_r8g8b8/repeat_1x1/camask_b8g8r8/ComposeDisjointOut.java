/*
 * Writes a masked composite of one source colour into a destination surface, overwriting every
 * pixel inside the clip. The compose method reads the first source entry, walks each box of the
 * clip region row by row, and pairs each destination pixel with the mask pixel offset by dstX and
 * dstY. Each mask channel yields a source weight through a clamped division, and the weighted
 * source is rounded and packed back with the dr channel in the low byte.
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
 * This class implements the disjoint OUT (REPEAT_1x1) operator of
 * Porter-Duff compositing (as used in X RENDER protocol).
 */
public class ComposeDisjointOut implements IComposer {
    /**
     * Mask aligned with the destination shifted by dstX and dstY; its int data is fetched again on
     * each compose call.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // The first source entry is the single colour for every pixel, with its dr channel in bits
        // 16 to 23.
        int sv = srcRawStorage[0];

        // getData copies the mask raster; the cast requires an int-backed mask image.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().
                    createRegion(dstPicture.getDrawable().getDrawableExtents());

        int dstix;
        int maskix;
        int mv;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                dstix = y*dstStride + dx1;
                // Destination pixel (x, y) reads mask pixel (x-dstX, y-dstY), so clip boxes must
                // map inside the mask.
                maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x) {
                    mv = maskRawStorage[maskix];

                    int faDivR = mv & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;
                    // The numerator is 0, so the quotient is 0 for any nonzero mask channel. A
                    // zero channel gives MAX_VALUE, clamped to 0xff below, but there the source
                    // weighted by that mask channel is 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR);
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG);
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB);
                    if (faR > 0xff) faR = 0xff;
                    if (faG > 0xff) faG = 0xff;
                    if (faB > 0xff) faB = 0xff;

                    // The destination is not read. Every covered pixel is overwritten, with each
                    // channel set to 0.
                    int dr = ((sv >>> 16 & 0xff) * faDivR * faR / 0xff + 0x7f) / 0xff;
                    int dg = ((sv >>> 8 & 0xff) * faDivG * faG / 0xff + 0x7f) / 0xff;
                    int db = ((sv & 0xff) * faDivB * faB / 0xff + 0x7f) / 0xff;

                    // Packs in the destination layout, dr in the low byte and db in bits 16 to 23.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;

                    ++dstix; ++maskix;
                }
            }
        }
    }
}
