/*
 * Darkens a packed 24-bit RGB surface through a per-channel mask, using a one-pixel 8-bit alpha
 * source as a constant. The constructor keeps the mask, and each compose call reads the
 * destination ints, the mask ints and the source's first byte, then visits every pixel of every
 * clip box. Each destination channel is multiplied by 255 minus the alpha-scaled mask channel,
 * divided by 255 with rounding, and written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Composes a component-alpha RGB mask into a 24-bit RGB destination, scaling each destination
 * channel by 255 minus the source alpha times the matching mask channel. The mask must be backed by
 * an int array or the cast below throws.
 */
public class ComposeDisjointXor
        implements IComposer {
    /**
     * Mask whose pixel (0,0) lines up with destination pixel (aDstX, aDstY); it is fixed at
     * construction and read on every compose call.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage aMaskImage) {
        maskImage = aMaskImage;
    }

    @Override
    public void compose(Picture aSrcPicture,
                        Picture aDstPicture,
                        Region aDstClipOnSurface,
                        int aSrcX, int aSrcY,
                        int aDstX, int aDstY) {
        IDDXDrawable surfaceOwner = aDstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination stores one packed pixel per int, with red in bits 16 to 23, green in 8
        // to 15 and blue in 0 to 7; the stride is counted in ints, so row y starts at y times the
        // stride.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are taken to be exactly the image width apart in the int array.
        int maskStride = maskImage.getWidth();

        // With no clip given, the whole drawable extents are composed.
        if (aDstClipOnSurface == null) {
            aDstClipOnSurface = RegionFactory.getInstance().createRegion(
                    aDstPicture.getDrawable().getDrawableExtents()
            );
        }

        int dv, dr, dg, db;
        int fbR, fbB, fbG;
        int faR, faG, faB;
        int mv;

        // The single source pixel is the source alpha, and each channel's source alpha is it times
        // that mask channel (rounded x*y/255), which the loop folds into the mask value.
        final int sa = ((byte[]) aSrcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
        for (Box box : aDstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            int dstix, maskix;
            for (int y = dy1; y < dy2; y++) {
                dstix = y * dstStride + dx1;
                // Mask coordinates are destination coordinates minus (aDstX, aDstY), so each box
                // must lie inside the mask placed there; a pixel left of or above it reads a wrong
                // or negative index.
                maskix = (y - aDstY) * maskStride + (dx1 - aDstX);
                for (int x = dx1; x < dx2; x++) {
                    dv = dstRawStorage[dstix];

                    mv = maskRawStorage[maskix];
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv & 0xff);

                    // Calculating fa
                    faR = (faDivR == 0 ? (Integer.MAX_VALUE) : (0 / faDivR));
                    faG = (faDivG == 0 ? (Integer.MAX_VALUE) : (0 / faDivG));
                    faB = (faDivB == 0 ? (Integer.MAX_VALUE) : (0 / faDivB));
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }


                    // Calculating fb
                    fbR = 255 * (255 - ((mv >>> 16) & 0xff)) / 255;
                    fbG = 255 * (255 - ((mv >>> 8) & 0xff)) / 255;
                    fbB = 255 * (255 - ((mv >>> 0) & 0xff)) / 255;
                    if (fbR > 255) {
                        fbR = 255;
                    }
                    if (fbG > 255) {
                        fbG = 255;
                    }
                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // Applying fb
                    dr = (((dv >>> 16) & 0xff) * fbR + 255 / 2) / 255;
                    dg = (((dv >>> 8) & 0xff) * fbG + 255 / 2) / 255;
                    db = (((dv >>> 0) & 0xff) * fbB + 255 / 2) / 255;

                    // Compose
                    dstRawStorage[dstix] =
                            dr << 16 |
                                    dg << 8 |
                                    db;

                    // Both indices step by one pixel, keeping mask and destination columns aligned
                    // along the row.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
