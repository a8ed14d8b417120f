/*
 * Composites one source colour onto a destination surface through a per-channel mask, writing each
 * result back into the destination's int array. The compose method takes the first source entry as
 * its only colour, walks every box of the clip region row by row, and pairs each destination pixel
 * with the mask pixel offset by dstX and dstY. Destination and mask hold the dr channel in the low
 * byte, while the source holds it in bits 16 to 23. As the arithmetic works out, each destination
 * channel is multiplied by its mask channel and the source term is always 0.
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
 * This class implements the disjoint ATOP_REVERSE (REPEAT_1x1) operator of
 * Porter-Duff compositing (as used in X RENDER protocol).
 */
public class ComposeDisjointAtopReverse implements IComposer {
    /**
     * Mask whose pixels line up with the destination shifted by dstX and dstY; its int data is
     * fetched again on each compose call.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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

        // Only the first source entry is read, so this one colour applies to every destination
        // pixel.
        int sv = srcRawStorage[0];

        // BufferedImage.getData returns a copy of the raster, which is only read here; the cast
        // requires an int-backed mask image.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip given, the whole drawable extent is composed.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().
                    createRegion(dstPicture.getDrawable().getDrawableExtents());

        int dstix;
        int maskix;
        int dv, mv;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                dstix = y*dstStride + dx1;
                // Destination pixel (x, y) reads mask pixel (x-dstX, y-dstY), so every clip box
                // must map inside the mask or the array read fails.
                maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    int faDivR = mv & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;
                    // 0 / faDivR is 0 for any nonzero mask channel, and a zero channel gives
                    // MAX_VALUE, clamped to 0xff below; in both cases faDivR*faR is 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR);
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG);
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB);
                    if (faR > 0xff)
                        faR = 0xff;
                    if (faG > 0xff)
                        faG = 0xff;
                    if (faB > 0xff)
                        faB = 0xff;

                    int fbDiv = 0xff;
                    int fbR = 0xff * (0xff-((mv & 0xff)))/fbDiv;
                    int fbG = 0xff * (0xff-((mv >>> 8) & 0xff))/fbDiv;
                    int fbB = 0xff * (0xff-((mv >>> 16) & 0xff))/fbDiv;
                    // fbR is 0xff minus the mask channel and never above 0xff, so this turns it
                    // back into the mask channel: mask 128 gives 255*127/255 = 127, then 255-127 =
                    // 128.
                    fbR = (fbR > 0xff) ? 0 : 0xff - fbR;
                    fbG = (fbG > 0xff) ? 0 : 0xff - fbG;
                    fbB = (fbB > 0xff) ? 0 : 0xff - fbB;

                    // Only the destination term is nonzero: destination 200 and mask 128 give
                    // (25600+127)/255 = 100, with +0x7f rounding to nearest.
                    int dr = ((sv >>> 16 & 0xff) * faDivR * faR / 0xff + (dv & 0xff) * fbR + 0x7f) / 0xff;
                    if (dr > 0xff)  dr = 0xff;
                    int dg = ((sv >>> 8 & 0xff) * faDivG * faG / 0xff + (dv >>> 8 & 0xff) * fbG + 0x7f) / 0xff;
                    if (dg > 0xff)  dg = 0xff;
                    int db = ((sv & 0xff) * faDivB * faB / 0xff + (dv >>> 16 & 0xff) * fbB + 0x7f) / 0xff;
                    if (db > 0xff)  db = 0xff;

                    // Packs back into the destination layout, dr in the low byte and db in bits 16
                    // to 23.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;

                    ++dstix; ++maskix;
                }
            }
        }
    }
}
