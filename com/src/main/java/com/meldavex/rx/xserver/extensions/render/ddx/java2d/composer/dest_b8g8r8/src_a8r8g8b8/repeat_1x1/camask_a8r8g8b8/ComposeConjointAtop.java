package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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

/**
 * Mixes one repeated source colour with the destination, per channel, using weights fa and fb
 * taken from the matching mask byte. The surface holds red low, green in bits 8-15 and blue in
 * bits 16-23.
 */
public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * srcX and srcY are ignored. Mask (0,0) is destination (dstX, dstY), and clip boxes outside
     * the mask make the mask index leave its array.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        // IMP: this operation requires processing all clips on the surface,
        // not on the drawment.

        // Fix for later IMP:
        // Should compute against the FINAL source or destination area and only
        // if the (FINAL source or dest area) != (orig source or dest area)

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        // The cast needs int-backed storage, and the stride counts ints.
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Only element 0 is read, so every pixel receives the same source colour.
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // NOTE: 1x1 branch
        int sv = srcRawStorage[0];

        // The cast needs an int-packed mask, whose rows are width ints apart.
        int[] maskRawStorage =
                ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extents, and only this local is replaced.
        if (dstClipOnSurface == null) {
            // No clipping on target, use entire surface, the extents.
            dstClipOnSurface =
                    RegionFactory.getInstance().createRegion(
                            dstPicture.getDrawable().getDrawableExtents());
        }

        // Now for each of the clipping regions on the surface buffer...
        Iterator<Box> bit = dstClipOnSurface.iterator();
        Box b;
        int dx1, dy1, dx2, dy2;
        int x, y;
        int dstix, maskix;

        while (bit.hasNext()) {
            // Scan the surface locations
            b = bit.next();
            dx1 = (int)b.getX1();
            dy1 = (int)b.getY1();
            dx2 = (int)b.getX2();
            dy2 = (int)b.getY2();

            for (y = dy1; y < dy2; y++) {

                // Cache row origins for inner loops.
                dstix = (y * dstStride) + dx1;
                // Example: dstX 2, dstY 1, pixel (5, 4) and mask width 16 give 3*16 + 3 = 51.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (x = dx1; x < dx2; x++, dstix++, maskix++) {

                    int dv = dstRawStorage[dstix];
                    // Mask bits 16-23 weight red, 8-15 green and 0-7 blue. The mask's top byte is
                    // not used.
                    int mv = maskRawStorage[maskix];

                    // Composite Part A [dst, src]

                    // =================
                    //
                    //  Where, src and msk are already normalized 0.0 -> 1.0
                    //
                    //  For each color element in Porter-Duff's 12 operators
                    //      Ad, src, and msk description in "RENDER.pdf"
                    //
                    //     Ad, src, msk in {0.0, 1.0]
                    //
                    //  ON BYTE
                    //
                    //                         Fa * src * msk + Fb * dst
                    //                         ---------------------------
                    //   Porter-Duff (Ad)              255
                    //
                    //  Where, for the fragment component,
                    //  Fa/Fb are porter-duff values for Fa/Fb operators.
                    //

                    // 'ADJUSTED'
                    // +----------------------------------------------+
                    // | MIN(1, (Ad / Aa))                            |
                    // +----------------------------------------------+
                    //
                    // RED
                    int faDivR = (mv >>> 16) & 0xFF;
                    // A zero mask byte maps to MAX_VALUE, which avoids dividing by zero. The clamp
                    // below brings it to 255.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : (255*255)/faDivR);

                    // GREEN
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : (255*255)/faDivG);

                    // BLUE
                    int faDivB = (mv & 0xFF);
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : (255*255)/faDivB);

                    // For every mask byte from 1 to 255, 65025 / m is at least 255 (65025 / 255 =
                    // 255). So after this clamp each fa is always 255.
                    if (faR > 255) {
                        faR = 255;
                    }

                    if (faG > 255) {
                        faG = 255;
                    }

                    if (faB > 255) {
                        faB = 255;
                    }

                    // 'ADJUSTED'
                    // +---------------------------------------------+
                    // | MAX(0, (1 - (Aa / Ad)))                     |
                    // +---------------------------------------------+

                    int fbDiv = 255;

                    // RED
                    int fbR;
                    // sa * m / 255 never exceeds 255, so fb works out to 255 - sa * m / 255. For
                    // example, an opaque source and mask 64 give 191.
                    fbR = ((((sv >>> 24) & 0xFF) * ((mv >>> 16) & 0xFF)) / fbDiv);
                    fbR = (fbR > 255 ? 0 : 255 - fbR);

                    // GREEN
                    int fbG;
                    fbG = ((((sv >>> 24) & 0xFF) * ((mv >>> 8) & 0xFF)) / fbDiv);
                    fbG = (fbG > 255 ? 0 : 255 - fbG);

                    // BLUE
                    int fbB;
                    fbB = ((((sv >>> 24) & 0xFF) * ((mv) & 0xFF)) / fbDiv);
                    fbB = (fbB > 255 ? 0 : 255 - fbB);

                    // RED
                    int dr = (
                            ((((sv >>> 16) & 0xFF) * faR * faDivR / 255) +
                            (((dv) & 0xFF) * fbR) + 127) / 255);
                    // The source term is weighted by the mask, so the sum stays within 255*255.
                    // Opaque source 200, destination 100 and mask 64 give (12800 + 19100 + 127) / 255 =
                    // 125. The clamp only guards the range.
                    if (dr > 255) {
                        dr = 255;
                    }

                    // GREEN
                    int dg = (
                            ((((sv >>> 8) & 0xFF) * faG * faDivG / 255) +
                            (((dv >>> 8) & 0xFF) * fbG) + 127) / 255);
                    if (dg > 255) {
                        dg = 255;
                    }

                    // BLUE
                    int db = (
                            ((((sv) & 0xFF) * faB * faDivB / 255) +
                            (((dv >>> 16) & 0xFF) * fbB) + 127) / 255);
                    if (db > 255) {
                        db = 255;
                    }

                    // THOUGHTS:
                    //
                    // No antialiasing within resulting alpha. (L/R/B/T edges)

                    // NOTE on dest and component alpha.
                    //
                    // Assume SRC fmt is ARGB, and DST is XRGB
                    // thus the DST alpha premult is 1.0.

                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                }
            }
        }

    }

}
