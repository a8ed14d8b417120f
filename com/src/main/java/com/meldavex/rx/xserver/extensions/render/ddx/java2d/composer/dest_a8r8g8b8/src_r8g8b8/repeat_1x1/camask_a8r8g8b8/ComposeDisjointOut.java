package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Implementation of "DisjointOut" operator
 * <p/>
 * FA = min(W, (W - Da)/Qs)
 * ResAlpha = Qs (cross) FA
 * ResColor = Sc (cross) Qs (cross) FA
 */
public class ComposeDisjointOut implements IComposer {

    /**
     * Component-alpha mask in which each channel supplies its own Qs. Mask pixel (0,0) lines up
     * with destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * The destination supplies only its alpha. Its colour is overwritten by the scaled source.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
                        final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first source pixel is read, so one colour is used for every destination pixel.
        final int sv = srcRawStorage[0];

        // The cast holds only for an int-backed mask. The stride equals the width only for packed
        // rows.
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

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Every box must fall inside the mask rectangle, or this index leaves the mask
                // array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];   // Destination pixel
                    final int mv = maskRawStorage[maskix]; // Mask pixel

                    // Calculate the source's association coefficient FA.
                    // FA = min(W, (W - Da)/Qs)
                    // Where Da is the destination's alpha channel.
                    int faDivA = (mv >>> 24);
                    int faDivR = ((mv >>> 16) & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = (mv & 0xFF);
                    // Each channel divides the same W - Da by its own mask component. A zero
                    // component yields MAX_VALUE, which is clamped to 255 so that channel takes
                    // the full masked source. Example: Da = 64 and Qs = 255 give 255 * 191 / 255 = 191.
                    int faA = (faDivA == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivA);
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR);
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG);
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB);
                    faA = faA > 255 ? 255 : faA;
                    faR = faR > 255 ? 255 : faR;
                    faG = faG > 255 ? 255 : faG;
                    faB = faB > 255 ? 255 : faB;

                    int da, dr, dg, db;

                    // The source has no alpha channel; its opaque alpha is scaled by the mask alpha.
                    da = ((mv >>> 24) * faA + 127) / 255;

                    // Adding 127 rounds the later division by 255. With FA = 191, a masked source red of
                    // 200 gives (38200 + 127) / 255 = 150.
                    dr = ((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255) * faR + 127;
                    dg = ((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255) * faG + 127;
                    db = (((sv & 0xFF) * (mv & 0xFF) + 127) / 255) * faB + 127;

                    // Divide by 255
                    dr = dr / 255;
                    dg = dg / 255;
                    db = db / 255;

                    // Write the result pixel.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }

    }
}
