/*
 * Applies the conjoint ATOP_REVERSE alpha equation to an 8-bit alpha-only destination, taking a
 * single source pixel whose alpha is constant for the call. For each pixel in each clip box,
 * compose forms Fa as 255 minus 255*da/sa, dropped to zero once the quotient passes 255. It forms
 * Fb as min(255, 255*sa/da), then mixes sa*Fa + da*Fb with +127 rounding and division by 255. Zero
 * alphas avoid division by taking Integer.MAX_VALUE, which the following step turns into 0 for Fa
 * or 255 for Fb.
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

public class ComposeConjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
        // sv is the first source element; its alpha comes from sv >>> 24, the unsigned shift
        // giving 0..255.
        int sv = srcRawStorage[0];

        // Mask
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compose
        for (Box box : dstClipOnSurface) {
            // Box coordinates are half-open: x2 and y2 are excluded, so a box from (0,0) to (4,2)
            // covers eight pixels.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1 ; y<dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1 ; x<dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //CONJOINT_ATOP_REVERSE operator:
                    // dst = s * fa + d * fb
                    // da  = sa * Fa + da * Fb
                    int faDivA = sv >>> 24;
                    // With sa=0 the division is skipped, and the MAX_VALUE marker makes the next
                    // step set Fa to 0, whatever dv is.
                    int faA = (faDivA == 0 ? Integer.MAX_VALUE : (0xFF * (dv & 0xFF)) / faDivA);

                    // faA is dv scaled by the source alpha; above 255 this yields 0, else
                    // 255 - faA: sa=255, dv=55 gives 200.
                    faA = faA > 0xFF ? 0x0 : 0xFF - faA;

                    int fbDiv = dv & 0xFF;
                    // A zero destination alpha takes Integer.MAX_VALUE instead of dividing, then
                    // is clamped to 255; sa=255, dv=128 gives 508, also clamped to 255.
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * 0xFF) / fbDiv);
                    // Example with faA 0, fbA 255: sa=128, dv=128 gives (0 + 32640 + 127)/255 = 128.
                    if (fbA > 0xFF) fbA = 0xFF;

                    // Alpha
                    int da = (((sv >>> 24) * faA + (dv & 0xFF)  * fbA + 0x7F) / 0xFF);
                    // Caps the mixed alpha at 255 before the narrowing byte store.
                    if (da > 0xFF) da = 0xFF;

                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
