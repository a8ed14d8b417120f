/*
 * Replaces each destination pixel in the clip region, or in the drawable extents when none is
 * given, with one source colour multiplied through a per-channel mask indexed from (dstX, dstY).
 * The colour is read from the first int of the source storage. The old destination pixel
 * contributes only through its alpha, which sets the source factor fa. Its colour channels are not
 * read, and there is no destination term.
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

public class ComposeDisjointIn implements IComposer {

    /**
     * Read as int-backed data with its width as row stride. Its origin lines up with (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        final int dstX,
                        final int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only index 0 is read, so one source colour covers every pixel.
        final int sv = srcRawStorage[0];
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        // With no clip given, the whole drawable extents are composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Box x2 and y2 are exclusive. Example: stride 640, mask width 20, y 10, dx1 5,
                // dstX 3 and dstY 8 give dstix 6405 and maskix 42.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];  //destination pixel value
                    final int mv = maskRawStorage[maskix];  //mask pixel value
                    // faDivA puts 255 in place of a mask channel, so faA depends only on the
                    // alphas. A zero src alpha zeroes all divisors and so every fa.
                    int faDivA = 0xFF * (sv >>> 24);
                    int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xFF);
                    int faDivG = (sv >>> 24) * ((mv >>> 8) & 0xFF);
                    int faDivB = (sv >>> 24) * (mv & 0xFF);
                    // Each fa channel ends as 255 - min(255, 255*255*(255-dstAlpha)/(srcAlpha*
                    // maskChannel)). A zero divisor gives 0. Example: dst alpha 128 with src alpha
                    // and mask red 255 gives 127, so faR is 128.
                    int faA = ((faDivA == 0) ? Integer.MAX_VALUE : ((65025 * (0xFF - (dv >>> 24))) / faDivA));
                    int faR = ((faDivR == 0) ? Integer.MAX_VALUE : ((65025 * (0xFF - (dv >>> 24))) / faDivR));
                    int faG = ((faDivG == 0) ? Integer.MAX_VALUE : ((65025 * (0xFF - (dv >>> 24))) / faDivG));
                    int faB = ((faDivB == 0) ? Integer.MAX_VALUE : ((65025 * (0xFF - (dv >>> 24))) / faDivB));
                    faA = (faA > 0xFF) ? 0 : 0xFF - faA;
                    faR = (faR > 0xFF) ? 0 : 0xFF - faR;
                    faG = (faG > 0xFF) ? 0 : 0xFF - faG;
                    faB = (faB > 0xFF) ? 0 : 0xFF - faB;
                    // No clamp is needed: src alpha and fa are each at most 255, so the result is
                    // at most 65152/255 = 255. Example: src alpha 255 and dst alpha 128 give faA
                    // 128 and da (32640+127)/255 = 128.
                    int da = ((sv >>> 24) * faA + 0x7F) / 0xFF;
                    // The masked source red is rounded first. Source red 200, mask red 255 and faR
                    // 128 give (25600+127)/255 = 100.
                    int dr = (((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 0x7F) / 0xFF) * faR + 0x7F) / 0xFF;
                    int dg = (((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 0x7F) / 0xFF) * faG + 0x7F) / 0xFF;
                    int db = ((((sv & 0xFF) * (mv & 0xFF) + 0x7F) / 0xFF) * faB + 0x7F) / 0xFF;
                    // Overwrites the destination pixel; only its alpha fed into the result.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
