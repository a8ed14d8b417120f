/*
 * Blends a constant alpha-only source into a 32-bit ARGB destination through a mask whose red,
 * green and blue bytes act as separate coverage values, and writes the results in place into the
 * destination's int array. compose picks the clip boxes, or the whole drawable when no clip is
 * given, and walks each box row by row, pairing each destination pixel with a mask pixel offset by
 * dstX and dstY. For each pixel it derives a source factor fa and a destination factor fb for
 * alpha and for each colour, bounds them to 0..255, and combines them using rounded division by
 * 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointAtop implements IComposer {
    /**
     * Mask with per-colour coverage; compose casts its data buffer to DataBufferInt, so the image
     * must store pixels as packed ints.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // The source is a repeating 1x1 alpha-only picture, so its single value applies everywhere
        byte sv = srcRawStorage[0];
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // With no clip, every pixel in the destination drawable's extents is composited.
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
                // The mask pixel for destination (x, y) is at (x - dstX, y - dstY), with the mask
                // width as stride; each box must lie inside the mask placed there, or the index
                // leaves its row or the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = (sv & 0xff), faDivR = (mv >>> 16 & 0xff), faDivG = (mv >>> 8 & 0xff), faDivB = (mv & 0xff);
                    // Each ratio is 255*(255 - dest alpha)/divisor; a zero colour divisor gives
                    // MAX_VALUE, so the next step makes that fa 0. Example: dest alpha 128, source
                    // 255 and mask red 128 give 255*127/128 = 253.
                    int faA = faDivA == 0 ? 255   : (255 * (255 - (dv >>> 24)))/faDivA,
                    faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24)))/faDivR,
                    faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24)))/faDivG,
                    faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24)))/faDivB;
                    // fa is 255 minus the ratio, or 0 when the ratio exceeds 255; the example
                    // gives faR = 2 and faA = 255 - 127 = 128.
                    faA = faA > 255? 0 : 255 - faA;
                    faR = faR > 255? 0 : 255 - faR;
                    faG = faG > 255? 0 : 255 - faG;
                    faB = faB > 255? 0 : 255 - faB;
                    // With dest alpha 0, every fb becomes MAX_VALUE and is clamped to 255 below.
                    // The factors use the source alpha times the mask channel.
                    int fbDiv = dv >>> 24,
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (sv & 0xff)))/fbDiv,
                    fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv & 0xff) * (mv >>> 16 & 0xff)))/fbDiv,
                    fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv & 0xff) * (mv >>> 8 & 0xff)))/fbDiv,
                    fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv & 0xff) * (mv & 0xff)))/fbDiv;
                    // fb is capped at 255. Continuing the example, fbA = 255*0/128 = 0 and fbR =
                    // (65025 - 255*128)/128 = 253.
                    if (fbA > 255) {
                        fbA = 255;
                    }
                    if (fbR > 255) {
                        fbR = 255;
                    }
                    if (fbG > 255) {
                        fbG = 255;
                    }
                    if (fbB > 255) {
                        fbB = 255;
                    }
                    // Source alpha times faA plus dest alpha times fbA, with +127 so the division
                    // by 255 rounds; the example gives (32640 + 0 + 127)/255 = 128. The clamp
                    // keeps the value within one byte before it is shifted to the top.
                    int da = ((sv & 0xff) * faA + (dv >>> 24) * fbA + 0x7f) / 0xff;
                    if (da > 255) {
                        da = 255;
                    }
                    // The source has no colour, so each colour is only the destination channel
                    // scaled by its fb; in the example, red becomes red*253/255, rounded.
                    int dr = ((dv >>> 16 & 0xff) * fbR + 0x7f) / 255;
                    int dg = ((dv >>> 8 & 0x0ff) * fbG + 0x7f) / 255;
                    int db = ((dv & 0x0ff) * fbB + 0x7f) / 255;
                    // Every component is at most 255, so no field spills into its neighbour.
                    dstRawStorage[dstix] = da << 24 | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
