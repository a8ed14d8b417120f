/*
 * Adds a mask-scaled source color onto a 32-bit ARGB destination, with the source limited per mask
 * channel by the room that destination alpha leaves. The constructor keeps the mask image. compose
 * reads the single source pixel once, then visits each clip box row by row, stepping destination
 * and mask indices together. Each destination channel keeps full weight, and the source
 * contribution is added on top, saturating at 255.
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

public class ComposeSaturate implements IComposer {
    /**
     * Mask read straight from its int data buffer, with its width as the row stride and its first
     * pixel aligned to destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first source pixel is read; its low byte is red and bits 16-23 are blue.
        int sv = srcRawStorage[0];

        DataBufferInt db = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskRawStorage = db.getData();
        int maskStride = maskImage.getWidth();

        // A null clip falls back to the whole drawable extent.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Example: dstX 10, dstY 5, maskStride 20, row 7 and box x1 12 give 2*20 + 2 = 42.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The RENDER div macro
                    int faDivA = 255;
                    // The mask channels are the divisors. A channel of 0 yields Integer.MAX_VALUE,
                    // which the clamp below turns into 255.
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv & 0xff);

                    // faA is exactly 255 minus destination alpha. Example: destination alpha 200
                    // gives faA 55. Mask red 255 then gives faR 55, while mask red 30 gives 467,
                    // clamped to 255.
                    int faA = (255 * (255 - (dv >>> 24))) / faDivA;
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivR));
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivG));
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivB));

                    // Clamping first keeps the products below within int range.
                    if (faA > 255)
                        faA = 255;
                    if (faR > 255)
                        faR = 255;
                    if (faG > 255)
                        faG = 255;
                    if (faB > 255)
                        faB = 255;

                    // The RENDER mul_udivX macro
                    int da = faA + (dv >>> 24);
                    // faA plus destination alpha totals 255 for any byte alpha, so the written
                    // alpha is 255.
                    if (da > 255)
                        da = 255;

                    // The destination is kept at full weight. Example: source red 100, destination
                    // red 50, destination alpha 200 and mask red 128 give faR 109, and the source
                    // scaled by the mask is 50. Then 5450 + 12750 = 18200, and (18200+127)/255 =
                    // 71.
                    int dr = ((((sv & 0xff) * faDivR + 0x7f) / 255) * faR) + 255 * ((dv >>> 16) & 0xff);
                    dr = (dr + 0x7f) / 255;
                    if (dr > 255)
                        dr = 255;

                    // Green and blue follow red; blue pairs source bits 16-23 with the mask's low
                    // byte and the destination's low byte.
                    int dg = (((((sv >>> 8) & 0xff) * faDivG + 0x7f) / 255) * faG) + 255 * ((dv >>> 8) & 0xff);
                    dg = (dg + 0x7f) / 255;
                    if (dg > 255)
                        dg = 255;

                    int db2 = (((((sv >>> 16) & 0xff) * faDivB + 0x7f) / 255) * faB) + 255 * (dv & 0xff);
                    db2 = (db2 + 0x7f) / 255;
                    if (db2 > 255)
                        db2 = 255;

                    // Each channel is saturated to one byte, so the shifted fields do not overlap.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db2;
                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
