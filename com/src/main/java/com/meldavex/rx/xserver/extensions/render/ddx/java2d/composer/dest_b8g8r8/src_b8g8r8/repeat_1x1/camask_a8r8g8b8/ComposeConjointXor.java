/*
 * Combines a 1x1 source colour with each destination pixel in the clip as Fa times source plus Fb
 * times destination, channel by channel, with Fa and Fb taken from a component-alpha mask. compose
 * gathers the destination storage and stride, the source's first int and the mask's int samples,
 * then walks each clip box row by row; a null clip covers the whole drawable. Mask pixel (0,0)
 * aligns with destination (dstX, dstY), so the mask and destination indices advance together along
 * a row. The source's top byte is not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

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
 * Conjoint XOR with a component-alpha mask.
 * 
 * Doesn't use source alpha.
 */
public class ComposeConjointXor implements IComposer {

    /**
     * The mask's ints are read as ARGB: bits 16..23 weight pixel bits 0..7, bits 8..15 weight bits
     * 8..15, and bits 0..7 weight bits 16..23.
     */
    private final BufferedImage maskImage;

    /**
     * Construct.
     * 
     * @param maskImage mask image sample array (must be an <code>INT_ARGB</code> image)
     */
    public ComposeConjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Compose.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // Picture's data
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Source picture's value.
        // 1x1 repeating source: a single pixel.
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source repeats a single pixel, so index 0 supplies the colour for every destination
        // pixel.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // Without a clip, the region is built from the drawable's extents, so every pixel of
            // the drawable is written.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Iterate the boxes of the clipping region.
        // (Possibly not the same size as the drawables.)
        for (Box box : dstClipOnSurface) {
            int dx1, dy1, dx2, dy2;
            int faR, faG, faB, fbR, fbG, fbB;

            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                // Both indices restart from the strides on each row, because a box can be narrower
                // than the surface. The box ends x2 and y2 are exclusive.
                int dstix = y * dstStride + dx1;
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++) {
                    int mv, dv;
                    int faDivR, faDivG, faDivB, fbDiv;
                    int dr, dg, db;

                    dv = dstRawStorage[dstix];

                    mv = maskRawStorage[maskix];

                    // Only component alpha
                    faDivR = (mv >>> 16) & 0xff;
                    faDivG = (mv >>> 8) & 0xff;
                    faDivB = (mv) & 0xff;

                    // Fa = 1 - min(1, 1 / mask) per channel; a zero mask channel gives Fa = 0
                    faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivR);
                    // For every channel m from 1 to 255, 65025 / m is at least 255, and m = 0
                    // gives MAX_VALUE. The step below therefore gives Fa = 0 for every mask value;
                    // m = 255 lands exactly on 255 - 255 = 0.
                    faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivG);
                    faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivB);

                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    fbDiv = 255;

                    // A divisor of 255 leaves fbR equal to the mask channel m, so Fb below is 255
                    // - m. A mask channel of 0 gives Fb = 255 and keeps that destination channel
                    // whole.
                    fbR = (255 * ((mv >>> 16) & 0xff)) / fbDiv;
                    fbG = (255 * ((mv >>> 8) & 0xff)) / fbDiv;
                    fbB = (255 * (mv & 0xff)) / fbDiv;

                    // Fb = 1 - mask per channel
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // R = Fa * Rs + Fb * Rd, clamped to 255
                    dr = ((sv & 0xff) * faR + (dv & 0xff) * fbR + 127) / 255;
                    // Worked: with Fa = 0, d = 200 and m = 64 give Fb = 191, so the channel is (0
                    // + 38200 + 127) / 255 = 150.
                    if (dr > 255) {
                        dr = 255;
                    }
                    dg = (((sv >>> 8) & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    db = (((sv >>> 16) & 0xff) * faB + ((dv >>> 16) & 0xff) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }
                    // The channels return to the bit positions they were read from, and bits
                    // 24..31 of the stored pixel become zero.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    ++maskix;
                    ++dstix;
                }
            }
        }
    }
}
