/*
 * Multiplies every destination pixel in place by per-channel factors built from the alpha of the
 * single source pixel, the matching mask pixel and the destination's own alpha. compose reads the
 * source alpha once, then walks each box of the clip region row by row, or the whole drawable when
 * no clip is given. It pairs each destination pixel with the mask pixel offset by dstX and dstY.
 * Each factor is capped at 255 and applied with rounding, so no channel can grow.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Scales each destination pixel channel by channel, using factors built from the source alpha times
 * the mask over destination alpha. Only the alpha of the single source pixel is read.
 */
public class ComposeConjointInReverse implements IComposer {

    /**
     * Component-alpha mask; its raster must be backed by a DataBufferInt, and its width serves as
     * the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, com.meldavex.rx.xserver.dix.region.Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable dddxDrawable = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer buffer = dddxDrawable.getBuffer();

        final int[] dstRawStorage = (int[])buffer.getRawStorage();
        final int dstStride    = buffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // Only the top byte of source pixel 0 is kept; the unsigned shift yields 0 to 255 with no
        // sign extension.
        final int sa = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix   = (y * dstStride + dx1);
                // Mask coordinates are destination coordinates minus dstX and dstY: with dstX 10,
                // dstY 5, mask width 20 and a box starting at (12, 7), maskix starts at 2*20+2 =
                // 42.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix++];

                    int fbDiv;
                    int fbA = 0;
                    int fbR = 0;
                    int fbG = 0;
                    int fbB = 0;

                    // all factors are divided by the destination alpha
                    fbDiv = (dv >>> 24); fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * sa / fbDiv);
                    // Zero destination alpha yields MAX_VALUE, which the cap turns into a full
                    // factor of 255.
                    fbR = (fbDiv == 0)  ? Integer.MAX_VALUE : (sa * ((mv >>> 16) & 0xFF) / fbDiv);
                    fbG = (fbDiv == 0)  ? Integer.MAX_VALUE : (sa * ((mv >>> 8) & 0xFF) / fbDiv);
                    fbB = (fbDiv == 0)  ? Integer.MAX_VALUE : (sa * ((mv >>> 0) & 0xFF) / fbDiv);

                    // Factors are capped at 255. Example: source alpha 255, destination alpha 128
                    // and mask red 64 give fbR = 255*64/128 = 127.
                    fbA = (fbA > 0xFF) ? 0xFF : fbA;
                    fbR = (fbR > 0xFF) ? 0xFF : fbR;
                    fbG = (fbG > 0xFF) ? 0xFF : fbG;
                    fbB = (fbB > 0xFF) ? 0xFF : fbB;

                    // Adding 127 before dividing by 255 rounds: destination alpha 200 with fbA 128
                    // gives (25600+127)/255 = 100. The result never exceeds the original channel,
                    // so the packed bytes cannot spill into each other.
                    int da = (((dv >>> 24) * fbA + 127) / 255);
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = (((dv >>> 0) & 0xFF) * fbB + 127) / 255;

                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
                }
            }
        }
    }
}
