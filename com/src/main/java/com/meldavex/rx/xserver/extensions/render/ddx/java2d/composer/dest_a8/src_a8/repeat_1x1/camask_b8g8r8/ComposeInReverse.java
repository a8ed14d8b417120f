/*
 * Rewrites an 8-bit alpha surface in place, multiplying each pixel inside the clip by one constant
 * read from the first byte of the source buffer. compose walks the clip's boxes row by row, and
 * advances a destination byte index and a mask int index together along each row.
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
 * Applies InReverse to an 8-bit alpha destination. fbA is the single source alpha, so each clipped
 * pixel is scaled by it.
 */
public class ComposeInReverse implements IComposer {
    /**
     * Fixed at construction and reused by every compose call, which reads its pixels through an
     * int-backed data buffer.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // Only the first source byte is read, so every destination pixel gets the same factor.
        final byte sv = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        // The cast requires an int-packed image; any other buffer type throws ClassCastException
        // here.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is composed.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                // Stride is in bytes and each pixel is one byte, so row y of a box starts at y *
                // stride + x1.
                int dstix = (y * dstStride) + dx1;
                // The mask is addressed relative to the destination origin, so box pixel (dx1, y)
                // maps to mask pixel (dx1 - dstX, y - dstY); that index must stay inside the mask
                // array.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbA, da;

                    // sv=0 clears every pixel to 0; sv=255 leaves each pixel as it was.
                    fbA = sv & 0xFF;

                    // Calculate alpha value
                    da = (dv & 0xFF) * fbA;
                    // Rounded divide by 255: dv=100 with sv=255 gives (25500+127)/255 = 100.
                    da = ((da + 0x7F) / 0xFF);

                    dstRawStorage[dstix] = (byte) da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
