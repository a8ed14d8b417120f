/*
 * Adds a single ARGB source pixel's alpha into an 8-bit alpha destination in place. The source
 * term is weighted so that it never pushes the result past full coverage. The source alpha is read
 * once from element 0. Each clip box is then walked row by row, with a null clip widened to the
 * drawable extents and every byte rewritten from its own old value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Adds the source alpha into each A8 destination pixel inside the clip, limited to the room left
 * below 255.
 */
public class ComposeSaturate implements IComposer {
    /**
     * Packed-int image, with its width used as the stride and pixel (0,0) aligned to destination
     * (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
            final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only this one source pixel is read, so srcX and srcY have no effect. Its top byte is the
        // alpha.
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // With no clip, the region spans the whole drawable.
        if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y=dy1; y<dy2; ++y) {
                // dstix advances one byte per pixel from dx1. The box's x2 and y2 are exclusive.
                int dstix = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + (dx1-dstX);

                for (int x=dx1; x<dx2; ++x, ++dstix, ++maskix) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // faA is the room left, 255 - dv, over the source alpha. dv is masked with 0xff because Java bytes
                    // are signed.
                    int faA = ((sv>>>24) == 0 ? 255 : (255) * (255-(dv&0xff)) / (sv>>>24));
                    // The zero test avoids dividing by zero. When the room exceeds the source
                    // alpha, the quotient passes 255 and is capped; for example, sa=100 and dv=0
                    // give 65025/100 = 650, which becomes 255.
                    if (faA > 255) faA = 255;
                    // For example, sa=128 and dv=100 give faA=255 and (32640+25500+127)/255 = 228.
                    // With sa=255 any dv reaches 255.
                    int da = (((sv>>>24) * faA + (255) * (dv&0xff) + (0x7f)) / (255));
                    // Floor division keeps sa*faA at most 255*(255-dv), even after the cap, so the
                    // sum stays at or below 65152 and da at or below 255. For example, sa=200 and
                    // dv=100 give faA=197 and (39400+25500+127)/255 = 255.
                    if (da > 255) da = 255;
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }
}
