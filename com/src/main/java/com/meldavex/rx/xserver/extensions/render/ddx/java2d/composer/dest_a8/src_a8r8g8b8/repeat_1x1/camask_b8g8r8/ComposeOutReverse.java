/*
 * Scales an 8-bit alpha destination in place by the complement of one ARGB source pixel's alpha.
 * The source alpha is read once from element 0, and each clip box is then walked row by row, with
 * a null clip widened to the drawable's full extents.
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
 * Scales each A8 destination pixel inside the clip by 255 minus the alpha of the single source pixel.
 */
public class ComposeOutReverse implements IComposer {
    /**
     * Packed-int image whose width is used as its row stride. Its pixel (0,0) aligns with
     * destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
            final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // Only the first source element matters, so srcX and srcY are not consulted. Its top byte
        // is the alpha.
        final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // Without a clip, the region covers the drawable's whole extents, so every byte is
        // rewritten.
        if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y=dy1; y<dy2; ++y) {
                // dstix steps one byte per pixel from the box's left edge. The loop stops before
                // x2 and y2.
                int dstix = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + (dx1-dstX);

                for (int x=dx1; x<dx2; ++x, ++dstix, ++maskix) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // 0xff^As is 255 - As, so an opaque source gives 127/255 = 0 whatever dv holds.
                    int da = ((((0xff^(sv>>>24))) * (dv&0xff) + (0x7f)) / 255);
                    // With sa=0 the factor is 255, and (255*dv+127)/255 returns dv unchanged. With
                    // sa=128 and dv=100 the result is (12700+127)/255 = 50.
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }
}
