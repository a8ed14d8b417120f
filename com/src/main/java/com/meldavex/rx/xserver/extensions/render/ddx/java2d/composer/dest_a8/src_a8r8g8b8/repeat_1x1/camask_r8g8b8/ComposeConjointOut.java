/*
 * Applies the conjoint OUT alpha equation to an 8-bit alpha-only destination with one fixed source
 * pixel. For each pixel in the clip boxes, compose computes Fa as 255 minus 255*da/sa, set to 0
 * once the quotient exceeds 255. It multiplies Fa by the source alpha, rounds with +127 and
 * division by 255, and overwrites the destination byte. The destination term has no weight.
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

public class ComposeConjointOut implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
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
        // sv >>> 24 is the constant source alpha; the unsigned shift keeps 0xFF000000 at 255
        // rather than -1.
        int sv = srcRawStorage[0];

        // Mask
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // With no clip, every pixel of the drawable extents is composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compose
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            // x2 and y2 are exclusive bounds, as the loops below test with <.
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1 ; y<dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1 ; x<dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //CONJOINT_OUT operator:
                    // dst = s * fa + d * fb
                    // da  = sa * Fa + da * Fb
                    int faDivA = 0xFF;
                    // 255*dv/sa; a zero source alpha takes Integer.MAX_VALUE.
                    int faA = ((sv >>> 24) == 0 ? Integer.MAX_VALUE : faDivA * (dv & 0xFF) / (sv >>> 24));
                    // Above 255 this yields 0, otherwise 255 - faA: sa=255, dv=55 gives 200.

                    faA = faA > 0xFF ? 0x0 : 0xFF - faA;

                    // Alpha
                    int da = (((sv >>> 24) * faA + 0x7F) / 0xFF);

                    // da stays within 0..255, so the cast needs no cap: sa=255, dv=55 gives Fa 200
                    // and (51000+127)/255 = 200, while sa=0 gives Fa 0 and a result of 0.
                    dstRawStorage[dstix] = (byte)da;

                    // Both indices advance per pixel, keeping the mask column aligned with the
                    // destination column.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
