/*
 * Blends the single pixel of a 1x1 source into the destination through a component-alpha mask.
 * Each channel becomes the source weighted by the mask plus the destination weighted by one minus
 * the mask. compose fetches the destination's int storage and stride, the source's first int and
 * the mask's int samples, then walks the clip boxes row by row, and a null clip means the whole
 * drawable. Mask pixel (0,0) lines up with destination (dstX, dstY). The source's top byte is
 * never read.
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
 * SRC_A = 1.0
 */
public class ComposeConjointOver implements IComposer {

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
    public ComposeConjointOver(BufferedImage maskImage) {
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

        // Without a clip, the region is built from the drawable's extents, so every pixel of the
        // drawable is written.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Iterate the boxes of the clipping region.
        // (Possibly not the same size as the drawables.)
        for (Box box : dstClipOnSurface) {
            int dx1, dy1, dx2, dy2;
            int fbR, fbG, fbB;

            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Indices restart from the strides on each row. For example, y = dstY + 2 and dx1
                // = dstX + 5 start maskix at 2 * maskStride + 5. The box ends x2 and y2 are
                // exclusive.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++) {
                    int mv, dv;
                    int fbDiv;
                    int dr, dg, db;

                    dv = dstRawStorage[dstix];

                    // Fa = 1
                    mv = maskRawStorage[maskix];

                    // Only component alpha
                    fbDiv = 255;

                    // The divisor is 255, so fbR is just the mask channel m. Below, Fb becomes 255
                    // - m, and 255 - fbR brings back m as the source weight.
                    fbR = (255 * ((mv >>> 16) & 0xff)) / fbDiv;
                    fbG = (255 * ((mv >>> 8) & 0xff)) / fbDiv;
                    fbB = (255 * (mv & 0xff)) / fbDiv;

                    // Fb = 1 - mask per channel
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // R = Rs * mask + Fb * Rd, clamped to 255
                    dr = ((255 - fbR) * (sv & 0xff) + (dv & 0xff) * fbR + 127) / 255;
                    // Worked: s = 200, d = 200, m = 0 gives (0 + 51000 + 127) / 255 = 200, the
                    // destination. With m = 255, Fb = 0 and the result is s.
                    if (dr > 255) {
                        dr = 255;
                    }
                    // Green pairs source and destination bits 8..15 with mask bits 8..15. Blue,
                    // below, pairs bits 16..23 with mask bits 0..7.
                    dg = ((255 - fbG) * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    db = ((255 - fbB) * ((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * fbB + 127) / 255;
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
