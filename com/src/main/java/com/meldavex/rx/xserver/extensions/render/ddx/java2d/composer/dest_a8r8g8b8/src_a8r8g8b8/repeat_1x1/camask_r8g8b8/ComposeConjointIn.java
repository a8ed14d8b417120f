/*
 * Replaces each pixel of an int-packed ARGB surface inside the clip with one constant source
 * colour, read from the first source element and weighted per channel by a mask. compose gathers
 * the destination array and stride and the mask's int data, and uses the drawable's full extents
 * when no clip region is given. It walks each clip box row by row with paired destination and mask
 * indices. Per pixel it derives capped source factors from the destination alpha and writes the
 * weighted source alone.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Writes only the source term, weighted by the mask. Per channel, it is scaled by destination alpha
 * over the source alpha times the mask value, capped at one.
 */
public class ComposeConjointIn implements IComposer {
    /**
     * Red, green and blue weights sit in bits 16-23, 8-15 and 0-7; the top byte is never read. The
     * mask origin sits at (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY,
                        int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // This single source pixel is spread across the whole area.
        int sv = srcRawStorage[0];


        // An int-backed mask is required for the cast; rows are stepped by image width.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable is covered.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Subtracting (dstX, dstY) maps surface coordinates into the mask, so clip boxes
                // must lie inside it.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Denominators: alpha uses 255 times source alpha, and each colour uses source
                    // alpha times its mask channel.
                    final int faDivA = 255 * (sv >>> 24);
                    final int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xff);
                    final int faDivG = (sv >>> 24) * ((mv >>> 8) & 0xff);
                    final int faDivB = (sv >>> 24) * (mv & 0xff);


                    // Reduces to 255*da/sa: destination alpha 100 under source alpha 200 gives
                    // 127. Zero source alpha gives the largest int, capped to 255, yet the result
                    // alpha is still 0 because it is multiplied by source alpha.
                    int faA = (faDivA == 0 ? 2147483647 : 65025 * (dv >>> 24) / faDivA);
                    int faR = (faDivR == 0 ? 2147483647 : 65025 * (dv >>> 24) / faDivR);
                    int faG = (faDivG == 0 ? 2147483647 : 65025 * (dv >>> 24) / faDivG);
                    int faB = (faDivB == 0 ? 2147483647 : 65025 * (dv >>> 24) / faDivB);

                    // The caps keep each factor at most one.
                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    // Both operands are at most 255, so the result is at most (65025+127)/255 =
                    // 255 and needs no clamp.
                    int da = (((sv >>> 24) * faA + 127) / 255);
                    // A mask red of 0 gives faR 255 but a masked source red of 0, so dr is 0.
                    // Source red 200 under a full mask, with both alphas 255, stays 200.
                    int dr = (((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * faR + 127) / 255;
                    int dg = (((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG + 127) / 255;
                    int db = ((((sv & 0xff) * (mv & 0xff) + 127) / 255) * faB + 127) / 255;

                    // The previous destination colours are replaced; only the destination alpha
                    // fed into the factors.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
