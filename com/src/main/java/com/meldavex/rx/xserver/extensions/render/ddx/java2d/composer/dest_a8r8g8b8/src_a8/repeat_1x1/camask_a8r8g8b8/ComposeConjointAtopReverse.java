/*
 * Composites one source alpha byte through a per-channel a8r8g8b8 mask onto an int a8r8g8b8
 * destination, writing back into the destination buffer's raw int array. The only state is the
 * mask image given at construction. compose visits each box of the clip region, or of the whole
 * drawable when the clip is null, and walks its rows with a destination index and a mask index
 * advancing together. Per pixel it computes a source factor from the destination alpha against the
 * mask-weighted source alpha, and per-channel destination factors from that weighted source
 * against the destination alpha, then writes the combined alpha and the scaled destination colors.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
     * Read as packed ints, one per pixel, so it must be backed by a DataBufferInt or the cast in
     * compose fails.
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
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // Only element 0 is read, so one alpha value serves every destination pixel.
        byte sv = srcRawStorage[0];

        // BufferedImage.getData returns a copy of the raster, so the mask pixels are copied on
        // each call and are only read here.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask's top-left pixel sits at destination point (dstX, dstY), so each box
                // must lie within the mask placed there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = ((sv & 0xFF) * (mv >>> 24) + 127) / 255;
                    int faDivR = mv >>> 16 & 0xff;
                    int faDivG = mv >>> 8 & 0xff;
                    int faDivB = mv & 0xff;

                    // A zero source alpha times mask channel yields MAX_VALUE, which the next step
                    // turns into 0. Dest alpha 128 over source 255 and mask 64 gives 510, then 0;
                    // over mask 255 it gives 128, then 127.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivA;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivB;


                    faA = faA > 255 ? 0 : 255 - faA;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    int fbDiv = dv >>> 24;
                    // The destination factor is source alpha times mask channel over destination
                    // alpha; source 255 and mask 128 over dest alpha 64 give 510.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv >>> 24)) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv >>> 16 & 0xff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv >>> 8 & 0xff)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv & 0xff)) / fbDiv;

                    // Capping at 255 gives full weight, so zero destination alpha, which took the
                    // MAX_VALUE path, ends at 255.
                    fbA = fbA > 255 ? 255 : fbA;
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;

                    int da = (((((sv & 0xFF) * (mv >>> 24) + 127) / 255) * faA) + ((dv >>> 24) * fbA) + 0x7f) / 0xFF;
                    // A value over 255 would lose its high bits in the 24-bit shift, so it is
                    // capped first.
                    da = da > 255 ? 255 : da;
                    // Colors come from the destination alone, scaled by their own factors: red 200
                    // with factor 128 gives 100.
                    int dr = (((dv >>> 16 & 0xff) * fbR) + 0x7f) / 0xFF;
                    int dg = (((dv >>> 8 & 0xff) * fbG) + 0x7f) / 0xFF;
                    int db = (((dv & 0xff) * fbB) + 0x7f) / 0xFF;

                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | (db << 0));

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
