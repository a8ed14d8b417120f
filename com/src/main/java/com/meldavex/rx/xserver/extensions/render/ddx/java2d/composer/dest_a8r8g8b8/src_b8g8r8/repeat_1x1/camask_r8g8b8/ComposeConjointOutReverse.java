/*
 * Darkens an A8R8G8B8 surface in place by a per-channel R8G8B8 mask, and reads no source pixel.
 * compose walks each box of the clip region row by row and keeps a destination index and a mask
 * index moving together. It scales each destination colour channel by 1 - maskChannel/dstAlpha,
 * floored at 0. The mask's top-left sits at (dstX, dstY) on the surface.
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

public class ComposeConjointOutReverse implements IComposer {

    /**
     * Holds one coverage value per colour channel, in bits 16-23, 8-15 and 0-7. It must cover
     * every clip box shifted by (dstX, dstY), or the mask index runs outside its array.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
                        final int srcX, final int srcY, final int dstX, final int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int fbDiv = dv >>> 24;
                    // fb is 255*(1 - m/dA). Example: dA 200 and mask red 100 give 25500/200 = 127,
                    // then 255 - 127 = 128, so a destination red of 200 becomes (200*128 +
                    // 127)/255 = 100. A zero dA gives MAX_VALUE, which the next step turns into 0.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * 255) / fbDiv;
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (mv & 0xFF)) / fbDiv;

                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // fbA is 0 for every dA, because 65025/dA is at least 255 and 255 maps to 0,
                    // so da is always 0. Adding 127 before dividing by 255 rounds the product.
                    int da = (((dv >>> 24) * fbA) + 127) / 255;
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = ((dv & 0xFF) * fbB + 127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
