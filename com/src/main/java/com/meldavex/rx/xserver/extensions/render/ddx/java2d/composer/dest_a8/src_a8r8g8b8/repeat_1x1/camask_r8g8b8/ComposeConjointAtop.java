/*
 * Applies the conjoint ATOP alpha equation to an 8-bit alpha-only destination, using one source
 * pixel whose alpha is fixed for the call. For each pixel in the clip boxes, compose derives Fa as
 * min(255, 255*da/sa). It derives Fb as 255 minus 255*sa/da, set to zero once that quotient passes
 * 255. Zero divisors are replaced by fixed extremes instead of dividing. It then mixes sa*Fa +
 * da*Fb, rounds by adding 127 and dividing by 255, and writes the byte in place.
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

public class ComposeConjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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
        // Only element 0 is read: the source acts as a single pixel, so sv >>> 24 is the same
        // alpha at every destination position.
        int sv = srcRawStorage[0];

        // Mask
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip composes the whole drawable extent; the substitution affects only this
        // call's local variable.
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
                int dstix = y * dstStride + dx1;
                // The mask index places the mask origin at (dstX, dstY): dstX=10, dstY=20, y=22,
                // dx1=12 and mask width 32 give 2*32+2 = 66.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1 ; x<dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //CONJOINT_ATOP operator:
                    // dst = s * fa + d * fb
                    // da  = sa * Fa + da * Fb
                    int faDivA = sv >>> 24;
                    // Fa = min(1, da/sa) scaled to 255; a zero source alpha gives 255,
                    // e.g. da=128 and sa=255 give 128.
                    int faA = (faDivA == 0 ? 0xFF : (0xFF * (dv & 0xFF)) / faDivA);
                    // The quotient exceeds 255 whenever da > sa, e.g. da=200 and sa=100 give 510,
                    // so it is capped.
                    if (faA > 0xFF) faA = 0xFF;

                    int fbDiv = dv & 0xFF;
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * 0xFF) / fbDiv);
                    // Quotients above 255 give 0, others give 255 minus the quotient: sa=255 and dv=255
                    // give 65025/255 = 255, so fbA = 0; sa=100 and dv=200 give 127, so fbA = 128.
                    fbA = fbA > 0xFF ? 0x0 : 0xFF - fbA;

                    // Alpha
                    int da = (((sv >>> 24) * faA + (dv & 0xFF)  * fbA + 0x7F) / 0xFF);
                    // The cap keeps the sum inside the byte range before the narrowing cast.
                    if (da > 0xFF) da = 0xFF;

                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
