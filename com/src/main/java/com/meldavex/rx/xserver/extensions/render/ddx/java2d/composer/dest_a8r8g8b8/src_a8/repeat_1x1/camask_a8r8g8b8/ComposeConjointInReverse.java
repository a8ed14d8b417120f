/*
 * Rewrites an int a8r8g8b8 destination through its raw int array, holding only the mask image
 * given at construction. compose visits each box of the clip region, or of the whole drawable when
 * the clip is null, and walks each row with the destination and mask indices moving together. Per
 * pixel it builds four factors from the destination alpha and the matching mask channels, caps
 * them at 255 and multiplies them into the destination alpha and colors with rounding.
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

/**
 * Scales each packed a8r8g8b8 destination channel by a factor from the source alpha, the matching
 * mask channel and the destination alpha. Only the source alpha is read.
 */
public class ComposeConjointInReverse implements IComposer {

    /**
     * Mask read as packed ints, one per pixel, through its DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only the single source alpha byte is read.
        byte sv = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        // The mask array is indexed one int per pixel, with the image width as the row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip covers the drawable's full extents.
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
                // The mask's origin lines up with destination point (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = dv >>> 24;
                    // The factor is source alpha * mask channel / dest alpha, capped at 255. Zero
                    // dest alpha takes the MAX_VALUE path and so leaves the channel unchanged.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv >>> 24)) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv >>> 16 & 0xff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv >>> 8 & 0xff)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv & 0xff)) / fbDiv;

                    // Source 255 and mask red 100 over dest alpha 50 give 510, capped to 255 so
                    // red stays; over dest alpha 255 they give 100.
                    fbA = fbA > 255 ? 255 : fbA;
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;

                    // Each factor is at most 255, so each result stays at or below its channel and
                    // fits 8 bits; alpha 200 with factor 128 gives 100.
                    int da = (((dv >>> 24) * fbA) + 0x7f) / 0xFF;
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
