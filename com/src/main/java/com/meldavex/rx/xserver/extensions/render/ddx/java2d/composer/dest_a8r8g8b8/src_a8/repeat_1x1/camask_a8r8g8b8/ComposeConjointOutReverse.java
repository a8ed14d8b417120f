/*
 * Rewrites an int a8r8g8b8 destination through its raw int array, holding only the mask image
 * given at construction. compose covers each box of the clip region, or of the whole drawable when
 * the clip is null, moving destination and mask indices together along each row. Per pixel it
 * divides the mask-weighted source alpha by the destination alpha per channel, turns each ratio
 * into a falling factor and multiplies it into the matching destination channel with rounding.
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
 * Scales each destination channel by 255 minus the ratio of the source alpha times the mask channel
 * to destination alpha. Only the source alpha is read.
 */
public class ComposeConjointOutReverse implements IComposer {

    /**
     * Mask read as packed ints, one per pixel; it must be backed by a DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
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

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable's extents are composed.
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
                    // Zero destination alpha takes the MAX_VALUE path, so every factor becomes 0
                    // and the pixel is cleared; zero source alpha gives ratio 0 and leaves the
                    // pixel as it was.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv >>> 24)) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv >>> 16 & 0xff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv >>> 8 & 0xff)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv & 0xff)) / fbDiv;

                    // Source 255 and mask 128 over dest alpha 255 give 128, so the factor is 127;
                    // any ratio above 255 gives 0.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    int da = (((dv >>> 24) * fbA) + 0x7f) / 0xFF;
                    // Rounded scale of each channel: red 200 with factor 127 gives 100.
                    int dr = (((dv >>> 16 & 0xff) * fbR) + 0x7f) / 0xFF;
                    int dg = (((dv >>> 8 & 0xff) * fbG) + 0x7f) / 0xFF;
                    int db = (((dv & 0xff) * fbB) + 0x7f) / 0xFF;

                    // Factors never exceed 255, so every channel stays within 8 bits and needs no
                    // cap before packing.
                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | (db << 0));

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
