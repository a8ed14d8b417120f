/*
 * Composes one source colour, read from element 0 of the source storage, through a per-channel
 * b8g8r8 mask onto an a8r8g8b8 surface in place. srcX and srcY do not shift that colour. compose
 * fetches the destination, source and mask storage once. It then walks each clip box row by row,
 * with destination and mask indices advancing in step. Each channel's factor divides destination
 * alpha by that channel's mask value, and alpha uses a fixed divisor of 255. Each result replaces
 * its destination pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Adds the destination colour at full weight to the source colour scaled by the mask and by max(0, 255 - 255 *
 * destination alpha / mask) per channel. Each channel is clamped at 255.
 */
public class ComposeConjointOverReverse implements IComposer {
    /**
     * Per-channel mask, cast to DataBufferInt storage with its width as row stride. It must be
     * int-packed with no row padding and must cover each clip box shifted by dstX and dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            Picture srcPicture,
            Picture dstPicture,
            Region dstClipOnSurface,
            int srcX,
            int srcY,
            int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // This single source value supplies the colour for every composed pixel.
        int sv = srcRawStorage[0];

        // getData returns a copy of the raster, taken once per call.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip composes over the whole drawable extent of the destination.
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
                // Surface pixel (x, y) maps to mask pixel (x - dstX, y - dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // With a fixed divisor of 255, faA equals destination alpha and never exceeds
                    // 255.
                    int faDivA = 255;
                    int faDivR = mv & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;

                    int faA = ((255 * (dv >>> 24)) / faDivA);
                    // A zero mask channel yields the Integer.MAX_VALUE sentinel, which becomes
                    // factor 0 below. The source then drops out of that channel, and the
                    // destination channel is kept.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;

                    // Quotients above 255 floor the factor at 0. For alpha, destination alpha 64
                    // gives faA = 191.
                    faA = faA > 0xff ? 0x0 : 0xff - faA;
                    faR = faR > 0xff ? 0x0 : 0xff - faR;
                    faG = faG > 0xff ? 0x0 : 0xff - faG;
                    faB = faB > 0xff ? 0x0 : 0xff - faB;

                    // faA is 255 minus destination alpha, so this sum is exactly 255 and the
                    // written alpha is always 255.
                    int da = faA + (dv >>> 24);
                    da = da > 255 ? 255 : da;

                    // The destination is weighted by 255, so it passes through the divide
                    // unchanged. Example: destination alpha 64 and mask red 128 give faR = 128.
                    // Source red 100, masked to 50, and destination red 50 then give (6400 + 12750 +
                    // 127) / 255 = 75.
                    int dr = (((((((sv >>> 16) & 0xff) * (mv & 0xff) + 255 / 2) / 255) * faR) + 255 * (((dv >>> 16) & 0xff))) + 255 / 2) / 255;
                    // The destination channel at full weight plus any source term can pass 255;
                    // for example, destination red 200 plus masked source 100 at factor 255
                    // reaches 300, so the result is clamped.
                    dr = dr > 255 ? 255 : dr;

                    int dg = (((((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 255 / 2) / 255) * faG) + 255 * (((dv >>> 8) & 0xff))) + 255 / 2) / 255;
                    dg = dg > 255 ? 255 : dg;

                    // Blue pairs the source's low byte with the mask's high byte, since the mask
                    // stores blue at bits 16..23.
                    int db = (((((((sv) & 0xff) * ((mv >>> 16) & 0xff) + 255 / 2) / 255) * faB) + 255 * (((dv) & 0xff))) + 255 / 2) / 255;
                    db = db > 255 ? 255 : db;

                    // The packed result overwrites the destination pixel before both indices move
                    // to the next column.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
