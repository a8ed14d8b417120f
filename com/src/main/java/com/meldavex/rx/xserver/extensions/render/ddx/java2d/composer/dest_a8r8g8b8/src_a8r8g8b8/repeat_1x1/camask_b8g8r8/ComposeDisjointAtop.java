/*
 * Blends a single source pixel, weighted per color channel by a mask image, into an ARGB
 * destination surface in place over each box of a clip region, walking rows with a destination
 * index and a mask index that step together. Each channel's source factor is 255 minus 255 times
 * (255 minus dest alpha) over masked source alpha, floored at 0. Its dest factor is 255 times (255
 * minus masked source alpha) over dest alpha, capped at 255. Example: alphas of 255 with a full
 * mask give factors 255 and 0, so the masked source replaces the pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointAtop  implements IComposer {
    /**
     * Per-channel mask with red in the low byte, green next and blue in bits 16 to 23. Its
     * top-left pixel is placed at (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Clip boxes are in surface coordinates with exclusive x2 and y2. The mask must cover each
     * clipped pixel relative to (dstX, dstY).
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
         // The source is a 1x1 raster; only its first pixel is used
        final int srcRawStorage[] = (int[])srcBuffer.getRawStorage();
        final int sv = srcRawStorage[0];
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip composes over the drawable's full extents.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box b : dstClipOnSurface) {
            final int dx1 = b.getX1();
            final int dy1 = b.getY1();
            final int dx2 = b.getX2();
            final int dy2 = b.getY2();
            for(int y = dy1; y < dy2; ++ y) {
                int dstix = y * dstStride + dx1;
                final int mask1y = y - dstY;
                // Same row offset as the destination, shifted by the mask origin, so surface pixel
                // (dstX, dstY) reads mask index 0.
                int maskix = mask1y * maskStride + (dx1 - dstX);
                for(int x = dx1; x < dx2; ++ x) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    
                    // Color divisors are the source alpha scaled by each channel's mask byte and
                    // rounded; the alpha divisor ignores the mask.
                    int faDivA = sv >>> 24;
                    int faDivR = ((sv >>> 24) * (mv & 0xFF) + 127) / 255;
                    int faDivG = ((sv >>> 24) * ((mv >>> 8) & 0xFF) + 127) / 255;
                    int faDivB = ((sv >>> 24) * ((mv >>> 16) & 0xFF) + 127) / 255;
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivA;
                    // Example: source alpha 255, dest alpha 155 and mask red 200 give 255*100/200 =
                    // 127, so faR = 128. A zero divisor or a quotient above 255 gives 0.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivB;
                    faA = (faA > 255) ? 0 : 255 - faA;
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    // 65025 is 255 times 255, so the color numerators below are 255 times (255
                    // minus masked source alpha), taken from the unrounded mask product.
                    int fbDiv = dv >>> 24;
                    // Dest alpha 0 makes every fb factor 255 through the clamp below.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (sv >>> 24)) / fbDiv;
                    // Example: source alpha 255 and mask red 128 over dest alpha 255 give 127, used
                    // as is.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv >>> 24) * (mv & 0xFF)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv >>> 24) * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv >>> 24) * ((mv >>> 16) & 0xFF)) / fbDiv;
                    // These quotients are capped rather than subtracted from 255, so a dest factor
                    // grows as dest alpha shrinks.
                    fbA = (fbA > 255) ? 255 : fbA;
                    fbR = (fbR > 255) ? 255 : fbR;
                    fbG = (fbG > 255) ? 255 : fbG;
                    fbB = (fbB > 255) ? 255 : fbB;

                    // Rounded blend of the two terms. Their sum can reach 510 before the clamp,
                    // which keeps each channel in its own byte.
                    int da = (((sv >>> 24) * faA) + ((dv >>> 24) * fbA) + 0x7F) /
                            0xFF;
                    if (da > 0xFF) da = 0xFF;
                    int dr = ((((sv >>> 16 & 0xFF) * (mv & 0xFF) + 127) / 255 * faR) + ((dv >>> 16 & 0xFF) * fbR) + 0x7F) /
                            0xFF;
                    if (dr > 0xFF) dr = 0xFF;
                    int dg = ((((sv >>> 8 & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255 * faG) + ((dv >>> 8 & 0xFF) * fbG) + 0x7F) /
                            0xFF;
                    if (dg > 0xFF) dg = 0xFF;
                    int db = ((((sv & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255 * faB) + ((dv & 0xFF) * fbB) + 0x7F) /
                            0xFF;
                    if (db > 0xFF) db = 0xFF;

                    // Repacks as alpha, red, green, blue from the top byte down.
                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    ++ dstix;
                    ++ maskix;
                }
            }
        }
    }
}
