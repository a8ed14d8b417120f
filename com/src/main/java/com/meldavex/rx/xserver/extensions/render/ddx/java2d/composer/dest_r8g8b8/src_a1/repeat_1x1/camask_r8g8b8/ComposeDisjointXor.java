/*
 * Applies a per-channel mask blend to an r8g8b8 destination, using a one-pixel source. compose
 * reads the top bit of source pixel 0. It walks each clip box row by row and multiplies the
 * matching mask pixel by that bit to get per-channel alphas. Each destination channel is scaled by
 * 255 minus its alpha, rounded, and written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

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
 * Composes onto an r8g8b8 surface through a per-channel mask, scaling each destination channel by a
 * factor taken from the source bit times its own mask channel.
 */
public class ComposeDisjointXor implements IComposer {

    /**
     * The pixel at (x - dstX, y - dstY) supplies the alphas for destination pixel (x, y), and the
     * image width serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask must be backed by a DataBufferInt, or this cast throws ClassCastException.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // system is all about dst
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
        // channel's source alpha is sv times its mask channel.
        final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Fa: 0, min(1,(1-Ad)/As)
            // Fb: min(1,(1-As)/Ad), 0

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask indices are offset by dstX and dstY, so every clip box must lie inside the
                // mask placed at that origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    // When sv is 0 the product is 0, so every factor below becomes 255 and the
                    // pixel keeps its colour.
                    int mv = sv * maskRawStorage[maskix];

                    // Fa: 0, min(1,(1-Ad)/As)
                    // Fb: min(1,(1-As)/Ad), 0
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv) & 0xff;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    // Because fbDiv is 255, fbR comes out as exactly 255 minus the red alpha: a
                    // red mask byte of 200 gives 255 * 55 / 255 = 55.
                    int fbDiv = 255;
                    int fbR = fbDiv * ((255 - ((mv >>> 16) & 0xff))) / 255;
                    int fbG = fbDiv * ((255 - ((mv >>> 8) & 0xff))) / 255;
                    int fbB = fbDiv * ((255 - ((mv) & 0xff))) / 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Adding 127 before dividing rounds to nearest, so red 100 with factor 55
                    // gives (5500 + 127) / 255 = 22, while factor 255 returns the channel
                    // unchanged.
                    int dr = ((((dv >>> 16) & 0xff) * fbR) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
                    int db = ((((dv) & 0xff) * fbB) + 127) / 255;

                    // Only the low 24 bits are rebuilt, so the top byte of the stored pixel
                    // becomes zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
