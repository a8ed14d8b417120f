/*
 * Blends one solid colour into an r8g8b8 int surface through a per-channel mask. Each channel
 * becomes the source times its mask byte plus the old destination times 255 minus that byte.
 * compose takes the colour from the first int of the source buffer and reads the mask's int array.
 * When no clip region is passed it uses the drawable's full extents, then walks every clip box row
 * by row. The mask's origin sits at (dstX, dstY) on the destination, and results are written
 * straight back into the surface array.
 */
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

public class ComposeAtop implements IComposer {

    /**
     * Per-channel mask whose raster must be backed by a DataBufferInt, or the cast in compose
     * fails. Its width serves as the row stride, and its low byte weights red, the next green and
     * the third blue.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
            final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        // The 1x1 repeating source supplies a single colour for every pixel.
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are destination coordinates minus (dstX, dstY); e.g. dstX=10,
                // dstY=5 and width 20 make destination pixel (12, 7) read mask index 2*20 + 2 =
                // 42. Clip boxes must lie inside the mask placed there, or the index runs into
                // another row or off the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {

                    final int dv = dstRawStorage[dstix];

                    final int mv = maskRawStorage[maskix];

                    // The destination keeps 255 minus each mask byte, so a mask byte of 0 leaves
                    // that channel as it was and 255 replaces it with the source.
                    int fbR = (255 - (mv & 255));
                    int fbG = (255 - (mv >>> 8 & 255));
                    int fbB = (255 - (mv >>> 16 & 255));

                    // The source counts weighted by the mask byte and the destination at 255 minus
                    // the mask byte; the +127 rounds the division. The sum stays within 255*255, so
                    // the clamp only guards. Example s=200, d=100, m=128: (25600 + 12700 + 127) /
                    // 255 = 150.
                    int dr = ((mv & 255) * (sv >>> 16 & 255) + (dv >>> 16 & 255) * fbR + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = ((mv >>> 8 & 255) * (sv >>> 8 & 255) + (dv >>> 8 & 255) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = ((mv >>> 16 & 255) * (sv & 255) + (dv & 255) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // Packing writes the top byte as zero, so any alpha bits the pixel held are
                    // dropped.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
