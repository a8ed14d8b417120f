package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/*
 * The default Porter-Duff "over" operator
 *
 *  Dca = Sca + s.Dca
 *
 *      g = 1, s = (1 - Sa)
 */
public class ComposeOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeOver(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // Source coverage is the top bit of the first source word, so it is 0 or 1.
        final int sv = srcRawStorage[0] >>> 31;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            // This is ok as far as we deal with just one component.
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            // -- Compose ----------------------------------------------------

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // -- Compose ----------------------------------------------

                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // The destination keeps 1 - source bit * mask alpha of its value.
                    final int fbA = 255 - sv * (mv >>> 24);

                    // With sv 1, dv 200 and mask alpha 64 give (16320 + 200 * 191 + 127) / 255 =
                    // 214. With sv 0 the destination is kept.
                    int da = (((255 * (sv * (mv >>> 24))) + ((dv & 0xff) * fbA)) + 127) / 255;
                    // The two terms add up to at most 255; the clamp only guards the byte cast.
                    da = (da > 255) ? 255 : da;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
