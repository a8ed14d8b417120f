/*
 * Blends one a8 source alpha into a 32-bit ARGB destination in place, scaling each destination
 * channel by the room the source leaves, divided by the destination alpha. compose reads the
 * single source byte, then walks each clip box row by row, with a destination index and a mask
 * index kept in step. Per pixel it divides by the destination alpha, clamps each factor to 255,
 * and scales, rounds and repacks the four channels. The mask channels enter only the red, green
 * and blue factors.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

// src_format = a8
// dst_format = a8r8g8b8
public class ComposeDisjointOver implements IComposer {

    /**
     * Int-packed mask whose bits 0–7 scale red, bits 8–15 green and bits 16–23 blue; compose casts
     * its buffer to DataBufferInt, so any other buffer type throws ClassCastException.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    // Composites the 1x1 source through the component-alpha mask over every
    // box of the clip region, or the whole drawable when there is no clip.

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte srcRawStorage[] = (byte[])srcBuffer.getRawStorage();
        // Only element 0 is read, and every use masks it with 0xff, so byte -1 counts as 255.
        byte sv = srcRawStorage[0];

        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY): with dstX 10 and dstY
                // 5, a box from (12,7) and a mask stride of 20 give 2*20+2 = 42.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbA;
                    int fbR;
                    int fbG;
                    int fbB;

                    int fbDiv = dv >>> 24;

                    // A zero destination alpha would divide by zero. The 0x7fffffff sentinel is
                    // clamped to 255 below, giving a full factor. For alpha 128, sv 255 and mask
                    // red 64: (65025 - 16320)/128 = 380, which is also clamped to 255.
                    fbA = (fbDiv == 0) ? 0x7fffffff : (255 * (255 - (sv & 0xff))) / fbDiv;
                    // 255*255 minus source alpha times mask red, over destination alpha: sv 100,
                    // mask red 255 and alpha 200 give 39525/200 = 197.
                    fbR = (fbDiv == 0) ? 0x7fffffff : (65025 - (sv & 0xff) * (mv & 0xff)) / fbDiv;
                    fbG = (fbDiv == 0) ? 0x7fffffff : (65025 - (sv & 0xff) * ((mv >>> 8) & 0xff)) / fbDiv;
                    fbB = (fbDiv == 0) ? 0x7fffffff : (65025 - (sv & 0xff) * ((mv >>> 16) & 0xff)) / fbDiv;

                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    int da;
                    int dr;
                    int dg;
                    int db;

                    // Adding 127 before dividing by 255 rounds to nearest; sv 100 with alpha 200
                    // gives fbA 197 and (25500+39400+127)/255 = 255.
                    da = ((255 * (sv & 0xff)) + ((dv >>> 24) * fbA) + 127) / 255;
                    if (da > 255) da = 255;
                    dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    db = ((dv & 0xff) * fbB + 127) / 255;

                    // Each channel is at most 255, so the shifts put them in separate bytes of the
                    // ARGB word.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
