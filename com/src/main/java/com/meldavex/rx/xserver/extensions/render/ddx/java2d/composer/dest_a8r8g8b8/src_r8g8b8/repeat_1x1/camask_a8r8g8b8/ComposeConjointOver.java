/*
 * Blends one mask-weighted source colour with the destination, in place over each pixel of the
 * clip. compose reads the source once from element 0 of its buffer. It then walks each clip box
 * row by row, pairing every destination index with a mask index offset by dstX and dstY, and sums
 * the two weighted terms per channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Adds the source colour, scaled by the mask, to the destination, which is first scaled by a per-channel factor
 * from the mask and the destination alpha.
 */
public class ComposeConjointOver implements IComposer {
    /**
     * Packed alpha, red, green and blue ints; the image width is used as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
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
        // Only the first element is read, so every pixel gets this colour.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // A null clip stands for the whole drawable extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            int dstix;
            int x, maskix;

            for (int y = dy1; y < dy2; y++) {
                dstix = y * dstStride + dx1;
                // Surface pixel (dstX, dstY) maps to mask element 0; boxes exclude x2 and y2.
                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (x = dx1; x < dx2; x++) {
                    int da, dr, dg, db;
                    int fbA, fbR, fbG, fbB;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = dv >>> 24;
                    // The ratio is 255*mask/dstAlpha, or MAX_VALUE when the destination alpha is
                    // zero.
                    fbA = (fbDiv == 0)? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
                    fbR = (fbDiv == 0)? Integer.MAX_VALUE : 255 * ((mv >>> 16) & 0xff) / fbDiv;
                    fbG = (fbDiv == 0)? Integer.MAX_VALUE : 255 * ((mv >>> 8) & 0xff) / fbDiv;
                    fbB = (fbDiv == 0)? Integer.MAX_VALUE : 255 * (mv & 0xff) / fbDiv;
                    // The destination weight is 255 minus the ratio, or 0 past 255. A zero mask
                    // channel keeps weight 255, and a zero destination alpha drops the destination
                    // term. An opaque mask over an opaque destination gives 0, so the source
                    // replaces the destination.
                    fbA = (fbA > 255)? 0 : 255 - fbA;
                    fbR = (fbR > 255)? 0 : 255 - fbR;
                    fbG = (fbG > 255)? 0 : 255 - fbG;
                    fbB = (fbB > 255)? 0 : 255 - fbB;

                    // The opaque source alpha is scaled by the mask alpha.
                    da = (255 * (mv >>> 24) + ((dv >>> 24) * fbA + 0x7f)) / 0xff;
                    // The sum can reach 510, so the clamp keeps alpha within one byte before it is
                    // packed.
                    da = (da > 255)? 255 : da;
                    // Sums stay below 2*65025+127, so int arithmetic cannot overflow, and the
                    // clamp caps the result at 255. Example: src 100 under mask 255 and dst 200 at fb 127 give
                    // (25500+25400+127)/255 = 200.
                    dr = (((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * fbR + 0x7f) / 0xff;
                    dr = (dr > 255)? 255 : dr;
                    // Green and blue repeat the red sum, each with its own mask channel and
                    // weight.
                    dg = (((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
                    dg = (dg > 255)? 255 : dg;
                    db = ((mv & 0xff) * (sv & 0xff) + (dv & 0xff) * fbB + 0x7f) / 0xff;
                    db = (db > 255)? 255 : db;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
