/*
 * Applies the disjoint-xor rule to an 8-bit alpha destination, adding the source term Sa * min(1,
 * (1 - Da) / Sa) to the destination term Da * min(1, (1 - Sa) / Da). Sa is the 1x1 source bit
 * times the alpha byte of the A8R8G8B8 mask, read at the same offset from (dstX, dstY) as the
 * destination pixel. Each box of the clip, or of the whole drawable when no clip is given, is
 * rewritten in place.
 */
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
 * The default Porter-Duff "disjoint exclusive-OR" operator
 *
 * Dca = Sca.min(1, (1 - Da) / Sa) + Dca.min(1, (1 - Sa) / Da)
 *
 */
public class ComposeDisjointXor implements IComposer {

    /**
     * Must be backed by a DataBufferInt, or the cast in compose fails.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(final BufferedImage maskImage) {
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

        final int sv = srcRawStorage[0] >>> 31;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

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
                // The mask is offset by (dstX, dstY), so destination pixel (dstX, dstY) reads mask
                // pixel 0.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // -- Compose ----------------------------------------------

                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faDivA = mv >>> 24;
                    // Zero mask alpha makes this ratio infinite, and it is clamped to 255 below,
                    // but the source term is then 0 anyway.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xff))) / faDivA;
                    faA = (faA > 255) ? 255 : faA;

                    final int fbDiv = dv & 0xff;
                    // Zero destination alpha is clamped to 255 in the same way, and its term is
                    // then multiplied by 0.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 24))) / fbDiv;
                    fbA = (fbA > 255) ? 255 : fbA;

                    // Example with sv 1, dv 128, mask alpha 200: faA = 161, fbA = 255 * 55 / 128 =
                    // 109, so da = (32200 + 13952 + 127) / 255 = 181. With sv 0 fbA is 255.
                    int da = (((sv * faDivA) * faA) + ((dv & 0xff) * fbA) + 127) / 255;
                    // When dv plus mask alpha is below 255, both factors clamp to 255 and da is
                    // their sum; for example, sv 1, dv 50 and mask alpha 100 give (25500 + 12750 +
                    // 127) / 255 = 150. The clamp keeps the value within the byte.
                    da = (da > 255) ? 255 : da;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
