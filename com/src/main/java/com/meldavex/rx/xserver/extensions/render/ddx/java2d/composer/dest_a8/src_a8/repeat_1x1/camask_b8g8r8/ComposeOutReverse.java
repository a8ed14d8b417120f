/*
 * Rewrites an 8-bit alpha surface in place, multiplying each pixel inside the clip by the
 * complement of one source alpha read from the first byte of the source buffer. compose visits the
 * clip's boxes row by row, steps a destination byte index and a mask int index together along each
 * row, and stores each rounded product back into the same byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_b8g8r8;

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
 * Applies OutReverse to an 8-bit alpha destination. fbA is 255 minus the single source alpha, so
 * every pixel inside the clip is scaled by it.
 */
public class ComposeOutReverse implements IComposer {
    /**
     * Fixed at construction; compose casts its data buffer to DataBufferInt, so the image must be
     * int-packed.
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final byte sv = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip falls back to a region built from the drawable's extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                // Stride counts bytes, one per pixel, so this is the first byte of the box's span
                // on row y.
                int dstix = (y * dstStride) + dx1;
                // Mask coordinates are the destination coordinates minus dstX and dstY; the
                // resulting index must lie within the mask data.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    // Read as a signed byte; the later & 0xFF restores the 0..255 value.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbA, da;

                    // An opaque source (sv=255) makes fbA 0 and clears every pixel; sv=0 gives 255
                    // and leaves pixels unchanged, since (dv*255+127)/255 = dv.
                    fbA = 255 - (sv & 0xFF);

                    // Calculate alpha value
                    da = (dv & 0xFF) * fbA;
                    // Rounded divide by 255: dv=100 with sv=200 gives (5500+127)/255 = 22.
                    da = ((da + 0x7F) / 0xFF);

                    dstRawStorage[dstix] = (byte) da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
