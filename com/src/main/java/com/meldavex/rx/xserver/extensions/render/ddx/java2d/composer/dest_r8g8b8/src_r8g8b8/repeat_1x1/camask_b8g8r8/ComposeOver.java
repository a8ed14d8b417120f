package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Adds the single source pixel weighted by the per-channel mask to a destination scaled by the
 * inverse mask. The mask stores red in its low byte and blue in bits 16-23.
 */
public class ComposeOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeOver (final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Specific variation of this composer - retrieve the source value ONCE.
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // The source is 1x1 and repeats, so this one value covers every pixel and srcX/srcY are
        // ignored.
        final int sv = srcRawStorage[0];

        final int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask origin sits at (dstX, dstY), so clip boxes must fall inside the mask
                // placed there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int fbR = 255 - (mv & 0xff);
                    final int fbG = 255 - ((mv >>> 8) & 0xff);
                    final int fbB = 255 - ((mv >>> 16) & 0xff);

                    // The source term is s weighted by the mask and the destination term by its
                    // inverse, so the sum stays within 255. For s=100, d=200, m=0 the sum is
                    // 51127/255 = 200.
                    int dr = (((mv & 0xff) * ((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * fbR + 127) / 255);
                    if (dr > 255) { dr = 255; }
                    int dg = ((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG + 127) / 255);
                    if (dg > 255) { dg = 255; }
                    int db = ((((mv >>> 16) & 0xff) * (sv & 0xff) + (dv & 0xff) * fbB + 127) / 255);
                    if (db > 255) { db = 255; }

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
