/*
 * Scales every destination channel of a packed 24-bit RGB surface by the inverse of a per-channel
 * mask multiplied by a constant source alpha. The constructor keeps the mask, and compose takes
 * the alpha from the first byte of the source buffer, then walks each clip box over the
 * destination and mask int arrays in step. The rounded products are packed back into the
 * destination in place.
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
 * an int array.
 */
public class ComposeOver
        implements IComposer {
    /**
     * Mask image whose (0,0) pixel is placed at destination (aDstX, aDstY); it is kept for all
     * compose calls.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage aMaskImage) {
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
        // The destination holds one packed pixel per int, and its stride is a row length in ints.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are taken to be exactly the image width apart.
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extents.
        if (aDstClipOnSurface == null) {
            aDstClipOnSurface = RegionFactory.getInstance().createRegion(
                    aDstPicture.getDrawable().getDrawableExtents()
            );
        }

        int dv, dr, dg, db;
        int fbR, fbB, fbG;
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
                // Mask index is the destination position less (aDstX, aDstY), so each box must lie
                // inside the placed mask, or the reads land in another row or out of bounds.
                maskix = (y - aDstY) * maskStride + (dx1 - aDstX);
                for (int x = dx1; x < dx2; x++) {
                    dv = dstRawStorage[dstix];

                    mv = maskRawStorage[maskix];
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
                    // With sa 128 and mask green 200, the scaled value is (25600+127)/255 = 100
                    // and fbG = 155; sa 0 leaves every fb at 255 and the destination unchanged.
                    fbR = 255 - ((mv >>> 16) & 0xff);
                    fbG = 255 - ((mv >>> 8) & 0xff);
                    fbB = 255 - (mv & 0xff);

                    // Applying fb
                    dr = ((((dv >>> 16) & 0xff) * fbR + 255 / 2) / 255);
                    dg = ((((dv >>> 8) & 0xff) * fbG + 255 / 2) / 255);
                    db = ((((dv >>> 0) & 0xff) * fbB + 255 / 2) / 255);

                    // Compose
                    dstRawStorage[dstix] =
                            dr << 16 |
                                    dg << 8 |
                                    db;

                    // Stepping both indices together keeps each destination pixel paired with its
                    // mask pixel.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
