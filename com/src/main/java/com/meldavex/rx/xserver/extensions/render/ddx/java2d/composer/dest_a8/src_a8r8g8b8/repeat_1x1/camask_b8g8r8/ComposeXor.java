/*
 * Combines a single ARGB source pixel's alpha with an 8-bit alpha destination. Each side is
 * weighted by the share that the other leaves uncovered. The source alpha is read once from
 * element 0, and then every byte inside each clip box is recomputed in place with rounding. A null
 * clip covers the whole drawable.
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
 * Writes sa*(255-dv) + dv*(255-sa), rounded and divided by 255, into each clipped destination
 * byte.
 */
public class ComposeXor implements IComposer {
    /**
     * Packed-int image whose width is the row stride. Its pixel (0,0) lines up with destination
     * (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeXor(final BufferedImage maskImage) {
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
        // Only element 0 is read, so srcX and srcY are unused in the arithmetic. sv>>>24 is the
        // alpha from 0 to 255.
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip becomes a region over the drawable's full extents.
        if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y=dy1; y<dy2; ++y) {
                // One byte per destination pixel, starting at the box's left edge. The loops stop
                // before x2 and y2.
                int dstix = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + (dx1-dstX);

                for (int x=dx1; x<dx2; ++x, ++dstix, ++maskix) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Masking dv with 0xff reads the signed byte as 0 to 255.
                    int fa = (255 - (dv&0xff));
                    // The destination factor is 255 minus the source alpha.
                    int fbA = 255 - (sv>>>24);
                    // For example, sa=255 and dv=55 give fa=200 and (51000+127)/255 = 200. With
                    // dv=255 and sa=255 the result is 0.
                    int da = (((sv>>>24) * fa + (dv&0xff) * fbA + (0x7f)) / 255);
                    if (da > 255) da = 255;
                    // The sum is bilinear in sa and dv, so it peaks at a corner, 65025 at sa=255
                    // with dv=0 or the reverse, which keeps da at or below 255. With sa=128 and
                    // dv=100 the result is (19840+12700+127)/255 = 128.
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }
}
