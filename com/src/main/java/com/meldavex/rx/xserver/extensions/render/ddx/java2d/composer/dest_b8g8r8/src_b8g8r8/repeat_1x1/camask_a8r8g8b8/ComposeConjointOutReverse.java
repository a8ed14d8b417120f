/*
 * Scales each destination pixel inside the clip by one minus the mask, channel by channel, and
 * never reads the source picture. compose takes the destination's int storage and stride and the
 * mask's int samples, then walks each clip box row by row. A null clip falls back to the whole
 * drawable. Mask pixel (0,0) sits at destination (dstX, dstY), so both indices advance together
 * along a row.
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
 * Conjoint OUT_REVERSE with a component-alpha mask. The source picture is not read.
 * 
 * Doesn't use source alpha.
 */
public class ComposeConjointOutReverse implements IComposer {

    /**
     * The mask's ints are read as ARGB: mask bits 16..23 weight destination bits 0..7, bits 8..15
     * weight bits 8..15, and bits 0..7 weight bits 16..23.
     */
    private final BufferedImage maskImage;

    /**
     * Construct.
     * 
     * @param maskImage mask image sample array (must be an <code>INT_ARGB</code> image)
     */
    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Compose.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        // Picture's data
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // BufferedImage.getData returns a copy of the raster, so the samples are a snapshot taken
        // on each call. The row stride is taken to be the image width.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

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
                // Both indices restart from the stride on every row, because a box can be narrower
                // than the surface. The box ends x2 and y2 are exclusive.
                int dstix = y * dstStride + dx1;
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++) {
                    int mv, dv;
                    int fbDiv;

                    dv = dstRawStorage[dstix];

                    // Fa = 0: the source doesn't contribute
                    mv = maskRawStorage[maskix];

                    // Only component alpha
                    fbDiv = 255;

                    // With the divisor at 255 this yields the mask channel m unchanged, so Fb
                    // below is 255 - m; for example, m = 64 gives Fb = 191.
                    fbR = (255 * ((mv >>> 16) & 0xff)) / fbDiv;
                    fbG = (255 * ((mv >>> 8) & 0xff)) / fbDiv;
                    fbB = (255 * (mv & 0xff)) / fbDiv;

                    // Fb = 1 - mask per channel
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // R = Fb * Rd
                    dstRawStorage[dstix] = (((((dv & 0xff) * fbR + 127) / 255)) | ((((dv >>> 8) & 0xff) * fbG + 127) / 255) << 8 | (((((dv >>> 16) & 0xff)
                            * fbB + 127) / 255)) << 16);
                    // The stored pixel keeps bits 24..31 at zero. Worked: d = 200 and m = 64 give
                    // (38200 + 127) / 255 = 150.
                    ++maskix;
                    ++dstix;
                }
            }
        }
    }
}
