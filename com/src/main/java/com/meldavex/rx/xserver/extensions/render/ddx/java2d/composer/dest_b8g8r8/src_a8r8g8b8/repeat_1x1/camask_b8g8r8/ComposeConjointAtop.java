/*
 * Blends one source pixel, taken from element 0 of the source storage, into a 24-bit destination
 * through a per-channel mask, writing results in place. compose walks each box of the clip region
 * row by row, stepping the destination and mask indices together, with the mask addressed relative
 * to (dstX, dstY). Each channel adds the mask-scaled source times a source factor to the
 * destination times 255 minus source alpha times mask. The source is read with alpha in bits 24-31
 * and red in bits 16-23, while the destination and mask hold red in the low byte and blue in bits
 * 16-23.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

public class ComposeConjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Destination pixel (x, y) reads mask pixel (x - dstX, y - dstY), so the mask has to cover the
     * whole clip measured from that origin.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The same source colour and alpha apply to every destination pixel.
        int srcPixel = srcRawStorage[0];
        // The cast needs an int-backed mask image, or it throws ClassCastException.
        int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip region the whole drawable extent is composited.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        Iterator itr = dstClipOnSurface.iterator();
        while (itr.hasNext()) {
            Box box = (Box) itr.next();
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Example: dstX 10, dstY 5, a box from (12, 7) and mask width 40 start the row at
                // mask index 2 * 40 + 2 = 82.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    // Fa is the first component of the Porter/Duff factors
                    // The second component is (1 - srcA)
                    int dstPixel = dstRawStorage[dstix];
                    int maskPixel = maskRawStorage[maskix];

                    int faDivR = maskPixel & 0xff;
                    int faDivG = maskPixel >>> 8 & 0xff;
                    int faDivB = maskPixel >>> 16 & 0xff;
                    // The quotient of 65025 by a mask byte is at least 255, and a zero byte maps
                    // to Integer.MAX_VALUE, so after the clamp below every factor is 255: mask 0
                    // and mask 128 (quotient 508) are clamped, and mask 255 gives exactly 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    int fbDiv = 255;
                    int fbR = ((srcPixel >>> 24) * ((maskPixel & 0xff)) / fbDiv);
                    int fbG = ((srcPixel >>> 24) * ((maskPixel >>> 8) & 0xff) / fbDiv);
                    int fbB = ((srcPixel >>> 24) * ((maskPixel >>> 16) & 0xff) / fbDiv);
                    // This gives 255 minus the source alpha times the mask channel over 255. Mask
                    // 0 keeps the whole destination channel, and mask 255 under an opaque source
                    // drops it.
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // The source is weighted by the mask, so the sum passes 255 * 255 only where a
                    // source channel exceeds the source alpha, hence the clamp.
                    int dr = (((((srcPixel >>> 16 & 0xff) * faDivR + 127) / 255) * faR) + ((dstPixel & 0xff) * fbR) + 127) / 255;
                    if (dr > 255) dr = 255;
                    int dg = (((((srcPixel >>> 8 & 0xff) * faDivG + 127) / 255) * faG) + (((dstPixel >>> 8) & 0xff) * fbG) + 127) / 255;
                    if (dg > 255) dg = 255;
                    int db = (((((srcPixel & 0xff) * faDivB + 127) / 255) * faB) + (((dstPixel >>> 16) & 0xff) * fbB) + 127) / 255;
                    if (db > 255) db = 255;

                    // Example for red: alpha 128, source red 64, mask red 128 and destination red
                    // 100 give a scaled source of (8192 + 127) / 255 = 32, an fb of 255 - 64 =
                    // 191, and (8160 + 19100 + 127) / 255 = 107. Bits 24-31 of the stored value
                    // are zero.
                    dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
