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
 * Writes the 1x1 source colour weighted by the mask and scaled per channel by one minus destination
 * alpha over source alpha times mask. Of the old destination pixel only its alpha is read.
 */
public class ComposeConjointOut implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, com.meldavex.rx.xserver.dix.region.Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable dddxDrawable = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable ssddxDrawable = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer buffer = dddxDrawable.getBuffer();

        final int[] dstRawStorage = (int[])buffer.getRawStorage();
        final int dstStride    = buffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = ssddxDrawable.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // 1x1 repeating source: a single pixel value
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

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
                // Mask pixel (0,0) lines up with (dstX, dstY), so clip boxes must fit inside the
                // mask placed there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix++];

                    int faA = 0;
                    int faR = 0;
                    int faG = 0;
                    int faB = 0;

                    // The divisors are the source alpha times each mask channel, and times 255 for
                    // alpha.
                    int faDivA = 255 * (sv >>> 24);
                    int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xFF);
                    int faDivG = (sv >>> 24) * ((mv >>> 8) & 0xFF);
                    int faDivB = (sv >>> 24) * ((mv >>> 0) & 0xFF);

                    faA = (faDivA == 0) ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivA);
                    // A zero mask channel gives Integer.MAX_VALUE instead of a division by zero.
                    // The clamp then makes that factor 0, so the channel comes out 0.
                    faR = (faDivR == 0)  ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivR);
                    faG = (faDivG == 0)  ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivG);
                    faB = (faDivB == 0)  ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivB);

                    // Quotients above 255 give factor 0, and the rest give 255 minus the quotient.
                    // Example: destination alpha 64, source alpha 255 and mask red 128 give
                    // 255*64/128 = 127, so faR = 128.
                    faA = (faA > 0xFF) ? 0 : (0xFF - faA);
                    faR = (faR > 0xFF) ? 0 : (0xFF - faR);
                    faG = (faG > 0xFF) ? 0 : (0xFF - faG);
                    faB = (faB > 0xFF) ? 0 : (0xFF - faB);

                    // Adding 127 rounds to nearest: source red 200 with mask red 255 and faR 128
                    // gives (25600+127)/255 = 100.
                    int da = (((sv >>> 24) * faA + 127) / 255);
                    int dr = (((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255) * faR + 127) / 255;
                    int dg = (((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255) * faG + 127) / 255;
                    int db = (((((sv >>> 0) & 0xFF) * ((mv >>> 0) & 0xFF) + 127) / 255) * faB + 127) / 255;

                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
                }
            }
        }
    }
}
