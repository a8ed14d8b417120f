/*
 * Applies the conjoint IN alpha equation to an 8-bit alpha-only destination, with one source pixel
 * whose alpha stays fixed for the call. For each pixel of the clip boxes, compose computes Fa as
 * min(255, 255*da/sa) and multiplies it by the source alpha. It rounds with +127 and division by
 * 255, then overwrites the destination byte. The destination term has no weight, so the old alpha
 * enters only through Fa.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // Surface properties
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Source properties
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The source is treated as one repeating pixel: element 0 is read once and its alpha is
        // used everywhere.
        int sv = srcRawStorage[0];

        // Mask
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the full drawable extents are composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compose
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1 ; y<dy2; y++) {
                // dstix restarts at each row from y * stride + dx1, because the inner loop only
                // advances it across the box width.
                int dstix = y * dstStride + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1 ; x<dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //CONJOINT_IN operator:
                    // dst = s * fa + d * fb
                    // da  = sa * Fa + da * Fb
                    int faDivA = 0xFF;
                    // faA is 255*dv/sa, clamped to 255 below; a zero source alpha takes
                    // Integer.MAX_VALUE.
                    int faA = ((sv >>> 24) == 0 ? Integer.MAX_VALUE : faDivA * (dv & 0xFF) / (sv >>> 24));
                    // Once da reaches sa the factor saturates: sa=100 and da=200 give 510, capped
                    // to 255, so the result is (25500+127)/255 = 100, the source alpha.
                    if (faA > 0xFF) faA = 0xFF;

                    // Alpha
                    int da = ((((sv >>> 24) * faA) + 0x7F) / 0xFF);

                    // da is sa*faA/255 rounded to nearest: sa=255, dv=64 gives (16320+127)/255 =
                    // 64. It is at most (65025+127)/255 = 255, so it fits in a byte.
                    dstRawStorage[dstix] = (byte)da;

                    // Destination and mask indices move together, so each pixel pairs with the
                    // mask entry at the same offset.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
