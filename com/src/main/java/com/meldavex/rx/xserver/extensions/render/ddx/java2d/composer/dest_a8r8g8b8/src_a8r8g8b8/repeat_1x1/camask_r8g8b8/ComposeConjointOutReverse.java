/*
 * Attenuates each destination pixel in place, keeping per channel the share of it not covered by
 * the single source pixel's alpha times the matching mask channel, measured against the
 * destination's own alpha. compose reads that alpha once and visits every box of the clip region
 * row by row, or the whole drawable when the clip is null. It reads the mask at the destination
 * position minus dstX and dstY. Each quotient becomes 255 minus the quotient, or 0 once it passes
 * 255, and is then multiplied in with rounding.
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
 * Scales the destination by one minus source alpha times mask over destination alpha, channel by
 * channel. Only the alpha of the single source pixel is read.
 */
public class ComposeConjointOutReverse implements IComposer {

    /**
     * Component-alpha mask; its raster must hold a DataBufferInt, and its width is the row stride
     * used for indexing.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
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

        // Only the alpha byte of source pixel 0 is used; the source colour bytes never affect the
        // result.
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
                    // With nonzero destination alpha, a mask channel of 0 gives quotient 0 and so
                    // factor 255, leaving that destination channel as it was.
                    fbR = (fbDiv == 0)  ? Integer.MAX_VALUE : (sa * ((mv >>> 16) & 0xFF) / fbDiv);
                    fbG = (fbDiv == 0)  ? Integer.MAX_VALUE : (sa * ((mv >>> 8) & 0xFF) / fbDiv);
                    fbB = (fbDiv == 0)  ? Integer.MAX_VALUE : (sa * ((mv >>> 0) & 0xFF) / fbDiv);

                    // fbA is 0 whenever the source alpha is at least the destination alpha, and
                    // zero destination alpha takes the MAX_VALUE path.
                    // Colour example: alpha 255 and mask red 100 give fbR = 255 - 100 = 155.
                    fbA = (fbA > 0xFF) ? 0 : (0xFF - fbA);
                    fbR = (fbR > 0xFF) ? 0 : (0xFF - fbR);
                    fbG = (fbG > 0xFF) ? 0 : (0xFF - fbG);
                    fbB = (fbB > 0xFF) ? 0 : (0xFF - fbB);


                    // Zero destination alpha sends every factor through MAX_VALUE to 0, so the
                    // pixel becomes 0. Otherwise, source alpha 64, destination alpha 128 and mask
                    // red 255 give 64*255/128 = 127, factor 128, and destination red 200 becomes
                    // (25600+127)/255 = 100.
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
