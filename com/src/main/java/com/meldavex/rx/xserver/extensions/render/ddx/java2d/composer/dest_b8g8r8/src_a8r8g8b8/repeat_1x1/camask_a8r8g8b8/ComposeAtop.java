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
 * Composites one repeated A8R8G8B8 source pixel through a per-channel A8R8G8B8 mask onto an int
 * surface. That surface keeps red in the low byte, green in bits 8-15 and blue in bits 16-23.
 */
public class ComposeAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * srcX and srcY are not read. Mask pixel (0,0) lines up with destination (dstX, dstY), so
     * every clip box must lie inside the mask, or the mask index falls outside its array.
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
        // The cast needs int-backed storage, and the stride is counted in ints, not bytes.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Only element 0 is read, so every covered pixel receives the same source colour.
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // NOTE: 1x1 branch
        int sv = srcRawStorage[0];

        // The cast needs an int-packed mask image, and its pixels are only read, never written.
        int[] maskRawStorage =
                ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extents. Only this local is replaced, not the
        // caller's region.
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
            // x2 and y2 are exclusive bounds, so an empty or inverted box draws nothing.
            dx1 = (int)b.getX1();
            dy1 = (int)b.getY1();
            dx2 = (int)b.getX2();
            dy2 = (int)b.getY2();

            for (y = dy1; y < dy2; y++) {

                // Cache row origins for inner loops.
                dstix = (y * dstStride) + dx1;
                // Example: dstX 10, dstY 5, pixel (12, 7) and mask width 20 give 2*20 + 2 = 42.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (x = dx1; x < dx2; x++, dstix++, maskix++) {

                    int dv = dstRawStorage[dstix];
                    // Mask bits 16-23 weight destination red, and so on for the other channels.
                    // The mask's top byte is never read.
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
                    //  Here Fb is the inverted product of source alpha and mask component:
                    //
                    //         255 - sa * ma / 255
                    //         -------------------
                    //                 255
                    //

                    int fbR = 255 - ((sv >>> 24) * ((mv >>> 16) & 0xFF)) / 255;
                    int fbG = 255 - ((sv >>> 24) * ((mv >>> 8) & 0xFF)) / 255;
                    int fbB = 255 - ((sv >>> 24) * ((mv) & 0xFF)) / 255;

                    // RED
                    int dr = ((((((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF)) +
                            (((dv) & 0xFF) * fbR) + 127) / 255));
                    // The source is weighted by the mask, so the sum passes 255*255 only where a
                    // source channel exceeds the source alpha. Adding 127 before /255 rounds the
                    // result. Source 200, destination 100 and mask 0 give (0 + 25500 + 127) / 255 =
                    // 100. A mask of 255 under an opaque source leaves the source value, 200.
                    if (dr > 255) {
                        dr = 255;
                    }

                    // GREEN
                    int dg = ((((((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF)) +
                            (((dv >>> 8) & 0xFF) * fbG) + 127) / 255));
                    if (dg > 255) {
                        dg = 255;
                    }

                    // BLUE
                    int db = ((((((mv) & 0xFF) * (sv & 0xFF)) +
                            (((dv >>> 16) & 0xFF) * fbB) + 127) / 255));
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
                    (dstRawStorage)[dstix] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
