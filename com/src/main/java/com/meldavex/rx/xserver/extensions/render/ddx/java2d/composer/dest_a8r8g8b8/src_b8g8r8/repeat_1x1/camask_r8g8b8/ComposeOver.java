/*
 * Blends one source color onto a 32-bit ARGB destination through a per-channel mask. Each color
 * channel becomes a mask-weighted mix of source and destination, and alpha becomes opaque. The
 * constructor keeps the mask image. compose reads the single source pixel once, then visits each
 * box of the clip region row by row. Destination and mask indices step together along a row, and
 * each result overwrites the destination pixel.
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

public class ComposeOver implements IComposer {
    /**
     * Mask read straight from its int data buffer; its first pixel lines up with destination
     * (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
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
        int sv = srcRawStorage[0]; // Assumption here srcBuffer is only ever 1 pixel wide

        DataBufferInt db = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskRawStorage = db.getData();
        // The mask width is used as its row stride in ints.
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

                    // Destination factors are the inverted component-alpha mask
                    int fbA = 0;
                    int fbR = 255 - ((mv >>> 16) & 0xff);
                    int fbG = 255 - ((mv >>> 8) & 0xff);
                    int fbB = 255 - (mv & 0xff);

                    // The RENDER mul_udivX macro
                    int da = (255 * 255) + (dv >>> 24) * fbA;
                    // Adding 0x7f before dividing rounds to nearest rather than truncating.
                    da = (da + 0x7f) / 255;
                    if (da > 255)
                        da = 255;

                    // Source red comes from the low byte and blue from bits 16-23. Example: source
                    // red 100, destination red 200 and mask red 128 give 100*128 + 200*127 = 38200,
                    // and (38200+127)/255 = 150. A mask red of 0 leaves the destination red at
                    // 200.
                    int dr = ((sv & 0xff) * (255 - fbR)) + ((dv >>> 16) & 0xff) * fbR;
                    dr = (dr + 0x7f) / 255;
                    if (dr > 255)
                        dr = 255;

                    // Green and blue use the same mix; blue takes source bits 16-23 and the
                    // destination's low byte.
                    int dg = (((sv >>> 8) & 0xff) * (255 - fbG)) + ((dv >>> 8) & 0xff) * fbG;
                    dg = (dg + 0x7f) / 255;
                    if (dg > 255)
                        dg = 255;

                    int db2 = (((sv >>> 16) & 0xff) * (255 - fbB)) + (dv & 0xff) * fbB;
                    db2 = (db2 + 0x7f) / 255;
                    if (db2 > 255)
                        db2 = 255;

                    // Saturation above keeps each channel within one byte, so the shifts do not
                    // overlap.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db2;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
