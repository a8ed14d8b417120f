package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * Composes a single-pixel source with 1-bit alpha through a per-channel mask onto a 32-bit ARGB
 * destination, writing each covered pixel back in place.
 */
public class ComposeConjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
        int[] dstRawStorage = (int[]) dstBuffer.getRawStorage();
        int dstStride = dstBuffer.getStorageStride();

        //get bits that indicate the alpha value
        ISurfaceBuffer srcBuffer = srcDrawable.getBuffer();
        // Only element 0 is read, because the source repeats one pixel everywhere; srcX and srcY
        // play no part.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        //the 1 bit source alpha (opaque or transparent) is the top bit of the single source pixel
        int srcSignBit = srcRawStorage[0] >>> 31;

        // getData() returns a copy of the whole image, so the mask is only read here and each call
        // pays for one full copy. Its rows are packed, so the stride is the image width.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        //If no dstclip region exists create one
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // x2 and y2 are exclusive, so an empty box runs no iterations.
            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // The mask origin sits at (dstX, dstY) on the destination. Every clip box must lie
                // inside the mask placed there, or this index leaves the array.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = 255; //the alpha divisor is always 0xFF
                    int faDivR = mv & 0xFF; //extract the red (actually blue), which will be the divisor
                    int faDivG = (mv >>> 8) & 0xFF; //extract the green
                    int faDivB = (mv >>> 16) & 0xFF; //extract the blue (actually red)
                    // Multiplying by 255 and then dividing by 255 leaves the dst alpha unchanged:
                    // alpha 128 gives 128, which the inversion below turns into 127.
                    int faA = 255 * (dv >>> 24) / faDivA; //faDivA is 0xFF which will always be > 0 so we don't have a check for divide by zero
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivR; //if the divisor is zero the factor is the max int value
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivG; //if the divisor is zero the factor is the max int value
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivB; //if the divisor is zero the factor is the max int value
                    //invert fa, clamping to 0 when it exceeds 255
                    faA = faA > 255 ? 0 : 255 - faA;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;
                    // With dst alpha 128, a mask channel of 64 gives 255*64/128 = 127, and a
                    // channel of 200 gives 398, which is clamped to 255.
                    int fbDiv = dv >>> 24;
                    // A zero dst alpha yields MAX_VALUE, which the clamp below maps to 255. A clear
                    // source bit gives 0 otherwise. The
                    // clamps must run before the multiplies, or MAX_VALUE times a channel would
                    // overflow.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * 255 * srcSignBit / fbDiv);
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * srcSignBit * (mv & 0xFF) / fbDiv); //NOTE: Mask is BGR so I must use BGR else the results are wildly wrong
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * srcSignBit * ((mv >>> 8) & 0xFF) / fbDiv); //NOTE: Mask is BGR so I must use BGR else the results are wildly wrong
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * srcSignBit * ((mv >>> 16) & 0xFF) / fbDiv); //NOTE: Mask is BGR so I must use BGR else the results are wildly wrong
                    if(fbA > 0xFF) fbA = 0xFF;
                    if(fbR > 0xFF) fbR = 0xFF;
                    if(fbG > 0xFF) fbG = 0xFF;
                    if(fbB > 0xFF) fbB = 0xFF;
                    //NOTE: always 1 bit alpha & 8bit color so no PDF compositing
                    int da = ((srcSignBit * 255 * faA) + ((dv >>> 24) * fbA) + 127) / 255;
                    if(da > 255) da = 255;
                    // Colour comes only from the destination; the source adds only alpha. Adding
                    // 127 before dividing rounds to nearest: 200*127 + 127 over 255 gives 100, not
                    // the truncated 99.
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = ((dv & 0xFF) * fbB + 127) / 255;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
