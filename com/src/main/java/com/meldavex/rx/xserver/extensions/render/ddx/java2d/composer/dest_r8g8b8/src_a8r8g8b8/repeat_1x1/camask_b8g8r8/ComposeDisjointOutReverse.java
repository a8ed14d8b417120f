package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Composes onto an R8G8B8 destination with the disjoint out-reverse operator,
 * using a per-channel (component alpha) B8G8R8 mask.
 *
 * MASK: bits 0-7 = red alpha, bits 8-15 = green alpha, bits 16-23 = blue alpha
 */
public class ComposeDisjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException.
     */
    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * No source pixel is read; each result depends only on the current destination pixel and the
     * mask. Result bits 24-31 are always zero.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData() copies the whole mask once per call. The stride assumes one int per pixel with
        // no row padding.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The 1x1 source pixel supplies the alpha that scales each mask component.
        int srcA = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

        if (dstClipOnSurface == null)
            // force to all.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with destination pixel (dstX, dstY), so every clip
                // box, shifted by that origin, must lie inside the mask.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dstValue,  // a dst pixel
                        maskValue; // a mask pixel
                    int fbR, fbG, fbB; // Fb, rgb masked

                    // background value
                    dstValue = dstRawStorage[dstix];

                    // per-channel mask alpha
                    maskValue = maskRawStorage[maskix];

                    // This equals 255 minus the source alpha times the mask channel and is already
                    // in 0..255, so the clamp below leaves it unchanged; an opaque source with a
                    // mask value of 0x40 gives 191.
                    fbR = 255 * (255 - srcA * (maskValue & 0xff) / 255) / 255;
                    fbG = 255 * (255 - srcA * ((maskValue >>> 8) & 0xff) / 255) / 255;
                    fbB = 255 * (255 - srcA * ((maskValue >>> 16) & 0xff) / 255) / 255;

                    fbR = (fbR > 255) ? 255 : fbR;
                    fbG = (fbG > 255) ? 255 : fbG;
                    fbB = (fbB > 255) ? 255 : fbB;

                    // The largest possible value is (65025+127)/255 = 255, so no clamp is needed.
                    // Destination 200 with Fb 191 gives 38327/255 = 150.
                    int dr = (((dstValue >>> 16) & 0xff) * fbR + 127) / 255;

                    int dg = (((dstValue >>> 8) & 0xff) * fbG + 127) / 255;

                    int db = (((dstValue & 0xff) * fbB) + 127) / 255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
