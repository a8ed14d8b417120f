/*
 * Adds a mask-scaled share of a 1x1 source's colour to each destination pixel in the clip, channel
 * by channel, and clamps each sum to 255. compose reads the destination's int storage and stride,
 * takes the source's first int as the colour for every pixel, and reads the mask's ints. It then
 * walks each clip box row by row, with a null clip meaning the whole drawable. Mask pixel (0,0)
 * maps to destination (dstX, dstY). The source's top byte is ignored.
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
 * Conjoint OVER_REVERSE with a component-alpha mask.
 * 
 * Doesn't use source alpha.
 */
public class ComposeConjointOverReverse implements IComposer {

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
    public ComposeConjointOverReverse(BufferedImage maskImage) {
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
        int sv = srcRawStorage[0];

        // BufferedImage.getData returns a copy of the raster, so the mask is a snapshot taken on
        // each call. Its row stride is taken to be its width.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Iterate the boxes of the clipping region.
        // (Possibly not the same size as the drawables.)
        for (Box box : dstClipOnSurface) {
            int dx1, dy1, dx2, dy2;
            int faR, faG, faB;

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
                    int dv, mv;
                    int faDivR, faDivG, faDivB;
                    int dr, dg, db;

                    dv = dstRawStorage[dstix];

                    mv = maskRawStorage[maskix];

                    // Only component alpha
                    faDivR = (mv >>> 16) & 0xff;
                    faDivG = (mv >>> 8) & 0xff;
                    faDivB = (mv) & 0xff;

                    // Fa = 1 - min(1, 1 / mask) per channel; a zero mask channel gives Fa = 0
                    faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivR);
                    // Worked: a channel of 128 gives 65025 / 128 = 508, which is above 255, so Fa
                    // becomes 0. A channel of 255 gives exactly 255, so Fa = 255 - 255 = 0. Zero
                    // holds MAX_VALUE and also gives 0, so every mask value ends with Fa = 0.
                    faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivG);
                    faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivB);

                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    // R = Fa * Rs + Rd, clamped to 255
                    dr = ((sv & 0xff) * faR + 255 * (dv & 0xff) + 127) / 255;
                    // With Fa = 0 the sum reduces to (255 * d + 127) / 255 = d. For example, d =
                    // 90 gives 23077 / 255 = 90, so this clamp and the ones below receive at most
                    // 255.
                    if (dr > 255) {
                        dr = 255;
                    }
                    dg = (((sv >>> 8) & 0xff) * faG + 255 * ((dv >>> 8) & 0xff) + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    db = (((sv >>> 16) & 0xff) * faB + 255 * ((dv >>> 16) & 0xff) + 127) / 255;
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
