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
 * Writes a colour derived from one repeated source pixel into every clipped destination pixel. The
 * destination is never read. Red goes to the low byte, green to bits 8-15 and blue to bits 16-23.
 */
public class ComposeConjointIn implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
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

        // IMPORTANT NOTES:
        // Note ON EARLY CULL/ONLY PROPER CLIP REGION ON Source and MASK.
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
        // Only element 0 is read, so every pixel gets the same source colour.
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // NOTE: 1x1 branch
        int sv = srcRawStorage[0];

        // The cast needs an int-packed mask, whose rows are width ints apart.
        int[] maskRawStorage =
                ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extents, and only this local changes.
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
                // Example: dstX 8, dstY 8, pixel (9, 10) and mask width 32 give 2*32 + 1 = 65.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (x = dx1; x < dx2; x++, dstix++, maskix++) {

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

                    int mv = maskRawStorage[maskix];

                    // 'ADJUSTED'
                    // +----------------------------------------------+
                    // | MIN(1, (Ad / Aa))                            |
                    // +----------------------------------------------+

                    // RED
                    int faDivR = (mv >>> 16) & 0xFF;
                    // A zero mask byte maps to MAX_VALUE rather than dividing by zero.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : (255*255)/faDivR);

                    // GREEN
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : (255*255)/faDivG);

                    // BLUE
                    int faDivB = (mv & 0xFF);
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : (255*255)/faDivB);

                    // 65025 / m is at least 255 for every mask byte from 1 to 255, so after
                    // clamping fa is always 255. Each channel then reduces to the source byte
                    // scaled by its mask byte, so a zero mask byte gives 0.
                    if (faR > 255) {
                        faR = 255;
                    }

                    if (faG > 255) {
                        faG = 255;
                    }

                    if (faB > 255) {
                        faB = 255;
                    }

                    // RED
                    int dr = (
                            ((((((((sv >>> 16) & 0xFF) * faDivR) + 127) / 255) * faR) + 127) / 255));

                    // GREEN
                    int dg = (
                            ((((((((sv >>> 8) & 0xFF) * faDivG) + 127) / 255) * faG) + 127) / 255));

                    // BLUE
                    int db = (
                            ((((((((sv) & 0xFF) * faDivB) + 127) / 255) * faB) + 127) / 255));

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
