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
 * Scales each destination channel by the source alpha times the matching mask channel. Only the
 * alpha of the 1x1 source pixel is read, so srcX and srcY play no part.
 */
public class ComposeAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Mask pixel (0,0) is destination (dstX, dstY). Clip boxes reaching outside the mask push the
     * index past its array.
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

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast needs int-backed storage, and the stride counts ints.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast needs an int-packed mask, and rows are taken as width ints apart.
        int[] maskRawStorage =
                ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // The 1x1 source pixel supplies the alpha that scales each mask channel.
        int[] srcRawStorage =
                (int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
        int srcA = (srcRawStorage[0] >>> 24) & 0xFF;

        // A null clip uses the whole drawable extents. The caller's reference is not changed.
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
                // Example: dstX 4, dstY 3, pixel (6, 3) and mask width 8 give 0*8 + 2 = 2.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (x = dx1; x < dx2; x++, dstix++, maskix++) {

                    // Destination red is the low byte and blue is bits 16-23, the reverse of the
                    // mask's channel order.
                    int dv = dstRawStorage[dstix];
                    // fb is the source alpha times the mask byte over 255, so each channel becomes
                    // dst * fb / 255, rounded. Destination 200 and fb 128 give (25600 + 127) / 255 = 100. The
                    // largest possible value, (255*255 + 127) / 255, is 255, so no clamp is
                    // needed.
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
                    //       sa * ma / 255
                    //       -------------
                    //            255
                    //

                    int fbR = ((srcA * ((mv >>> 16) & 0xFF)) / 255);
                    int fbG = ((srcA * ((mv >>> 8) & 0xFF)) / 255);
                    int fbB = ((srcA * ((mv) & 0xFF)) / 255);

                    // RED
                    int dr = (((((dv) & 0xFF) * fbR) + 127) / 255);

                    // GREEN
                    int dg = (((((dv >>> 8) & 0xFF) * fbG) + 127) / 255);

                    // BLUE
                    int db = (((((dv >>> 16) & 0xFF) * fbB) + 127) / 255);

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
