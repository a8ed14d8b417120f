/*
 * Blends a one-bit 1x1 source over an a8r8g8b8 destination through an a8r8g8b8 component-alpha
 * mask, writing results into the destination surface's int array in place. compose reads the
 * source alpha bit once and uses the given clip, or else the drawable extent. It scans each clip
 * box row by row, reading the mask at the offset given by dstX and dstY. Each channel keeps one
 * minus source-times-mask of the destination, and only alpha gains the source contribution of mask
 * alpha times full source alpha. No division occurs, so there is no zero-alpha case.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_a8r8g8b8;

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
 * Porter and Duff Over for an a8r8g8b8 destination with a component-alpha mask.
 */
public class ComposeOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeOver(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        // DDXDrawables
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // Surface
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Surface (Source)
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // A source bit of 0 makes every factor 255, which leaves the destination pixels as they
        // were.
        final int sv = (srcRawStorage[0] >>> 31);         // alpha bit of the 1x1 a1 source

        // Mask Image
        final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        // The width serves as the stride, so mask rows are packed back to back with no padding.
        final int maskStride = this.maskImage.getWidth();

        final Region _dstClipOnSurface;
        if (dstClipOnSurface == null) {
            _dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        } else {
            _dstClipOnSurface = dstClipOnSurface;
        }

        // ITERATE THROUGH EACH PIXEL TAGGED BY DST-CLIP
        for (final Box box : _dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            int dstix;
            int maskix;
            int dv, mv;
            int fbA, fbR, fbG, fbB;
            int da, dr, dg, db;

            // rows
            for (int y = dy1; y < dy2; y++) {
                // Surface storage is indexed in ints, so the stride counts pixels per row. For
                // example, stride 640 at y 3 with dx1 10 gives index 1930.
                dstix = (y * dstStride) + dx1;
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                // columns
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // destination factor: 1 - source alpha * mask
                    fbA = 255 - sv * (mv >>> 24);
                    fbR = 255 - sv * ((mv >>> 16) & 255);
                    fbG = 255 - sv * ((mv >>> 8) & 255);
                    fbB = 255 - sv * (mv & 255);

                    // The sum stays within 255, as sv * mask alpha and fbA add up to 255; the
                    // clamp only bounds the packed byte.
                    da = ((((mv >>> 24) * ((sv * 255))) + ((dv >>> 24) * fbA)) + 127) / 255;
                    da = da > 255 ? 255 : da;
                    // Red 100 with mask red 128 gives fbR 127 and (12700 + 127) / 255 = 50.
                    dr = (((((dv >>> 16) & 255) * fbR) + 127) / 255);
                    dg = (((((dv >>> 8) & 255) * fbG) + 127) / 255);
                    db = ((((dv) & 255) * fbB) + 127) / 255;

                    // update destination
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
