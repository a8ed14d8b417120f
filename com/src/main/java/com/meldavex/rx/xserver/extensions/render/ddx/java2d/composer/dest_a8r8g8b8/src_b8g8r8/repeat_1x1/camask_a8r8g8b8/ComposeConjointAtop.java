/*
 * Composites one solid source colour into an ARGB destination through a per-channel ARGB mask
 * using conjoint atop factors, where each weight comes from the ratio between the destination
 * alpha and a mask channel. compose takes the colour from the first int of the source storage,
 * visits every pixel of every clip box, or of the whole drawable when no clip is given, and
 * rewrites the destination int in place. Per channel, the source weight is min(255,
 * 255*destAlpha/mask), and the destination weight is 255 minus 255*mask/destAlpha, or 0 when that
 * ratio passes 255. Both divisions meet a zero divisor with Integer.MAX_VALUE, which the step
 * after each turns into the limiting weight.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtop implements IComposer {
    /**
     * Mask placed with its origin at (dstX, dstY) on the destination; its raster must be backed by
     * ints or the DataBufferInt cast throws ClassCastException.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer buffer = surfaceOwner.getBuffer();
        int[] rawStorage = (int[])buffer.getRawStorage();
        int stride = buffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];       // all rgb are the same, so just get the first

        // mask Image
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride=maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            // for every line
            for (int y=y1 ; y<y2 ; y++) {

                int ix = y*stride + x1;
                // The mask index is shifted back by the destination origin, so every clip box must
                // fall inside the mask at that offset or the read goes past the mask array.
                int maskix = (y-dstY)*maskStride + (x1-dstX);

                // for every pixel in the line
                for (int x=x1 ; x < x2 ; x++ ) {
                    int dv = rawStorage[ix];
                    int mv = maskRawStorage[maskix];

                    int faA;
                    int faR;
                    int faG;
                    int faB;
                    int fbA;
                    int fbR;
                    int fbG;
                    int fbB;
                    int faDivA;
                    int faDivR;
                    int faDivG;
                    int faDivB;

                    // With the source alpha counted as 255, each mask channel is also the masked
                    // source alpha for that channel, and it serves as the divisor of the source
                    // factor below.
                    faDivA = mv >>> 24;
                    faDivR = (mv >>> 16) & 0xff;
                    faDivG = (mv >>> 8) & 0xff;
                    faDivB = mv & 0xff;

                    // A zero mask channel yields Integer.MAX_VALUE instead of dividing by zero,
                    // and the clamp below turns it into 255. Example: destination alpha 128 and
                    // mask red 200 give faR = 32640/200 = 163.
                    faA = ((faDivA == 0)?Integer.MAX_VALUE:((255 * (dv>>>24))/faDivA));
                    faR = ((faDivR == 0)?Integer.MAX_VALUE:((255 * (dv>>>24))/faDivR));
                    faG = ((faDivG == 0)?Integer.MAX_VALUE:((255 * (dv>>>24))/faDivG));
                    faB = ((faDivB == 0)?Integer.MAX_VALUE:((255 * (dv>>>24))/faDivB));

                    if (faA > 255) {
                        faA = 255;
                    }
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    // When the destination alpha is 0, every fb becomes Integer.MAX_VALUE, which
                    // the next step maps to 0, so nothing of the old destination is kept.
                    int fbDiv = dv >>> 24;
                    fbA = ((fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (mv >>> 24)           ) / fbDiv));
                    fbR = ((fbDiv == 0) ? Integer.MAX_VALUE : ((255 * ((mv >>> 16) & 0xff)  ) / fbDiv));
                    fbG = ((fbDiv == 0) ? Integer.MAX_VALUE : ((255 * ((mv >>>  8) & 0xff)  ) / fbDiv));
                    fbB = ((fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (mv        & 0xff)    ) / fbDiv));
                    
                    // A ratio above 255 gives a factor of 0, otherwise 255 minus the ratio. With
                    // mask red 200 over destination alpha 128, the ratio is 51000/128 = 398, so
                    // fbR is 0.
                    fbA = ((fbA > 255)?0:(255 - fbA));
                    fbR = ((fbR > 255)?0:(255 - fbR));
                    fbG = ((fbG > 255)?0:(255 - fbG));
                    fbB = ((fbB > 255)?0:(255 - fbB));

                    int da;
                    int dr;
                    int dg;
                    int db;

                    // The source alpha counts as 255, so the source is scaled by the mask
                    // component. Adding 127 rounds to the nearest value, and the result is clamped
                    // to one byte.
                    da = (   faDivA * faA   +    (dv >>> 24)*fbA   + 127)/255;
                    // Example: destination alpha 255 and mask alpha 128 give faA 255 and fbA 127,
                    // so (32640 + 32385 + 127)/255 = 255.
                    if (da > 255) {
                        da = 255;
                    }

                    // Source times mask is rounded to a byte before faR is applied. Continuing the
                    // example with source red 255: (51000 + 127)/255 = 200, then (200*163 + 0 +
                    // 127)/255 = 128.
                    dr = (((sv & 0xff) * faDivR + 127)/255 * faR   +    ((dv >>> 16) & 0xff)*fbR   + 127)/255;
                    if (dr > 255) {
                        dr = 255;
                    }

                    dg = ((((sv >>> 8) & 0xff) * faDivG + 127)/255 * faG   +    ((dv >>>  8) & 0xff)*fbG   + 127)/255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    db = ((((sv >>> 16) & 0xff) * faDivB + 127)/255 * faB   +    (dv        & 0xff)*fbB   + 127)/255;
                    if (db > 255) {
                        db = 255;
                    }

                    // The clamped channels are repacked as ARGB over the destination pixel that
                    // was read.
                    rawStorage[ix] =   (da << 24) | (dr << 16) | (dg << 8) | db;

                    ix++;
                    maskix++;
                }
            }
        }
    }
}
