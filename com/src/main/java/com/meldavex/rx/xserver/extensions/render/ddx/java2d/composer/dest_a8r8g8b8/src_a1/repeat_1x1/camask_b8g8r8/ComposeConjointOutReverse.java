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
 * Scales the destination colour by the inverse of a per-channel factor taken from the mask and the
 * source's 1-bit alpha. Only the single source pixel is read.
 */
public class ComposeConjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
        int[] dstRawStorage = (int[]) dstBuffer.getRawStorage();
        int dstStride = dstBuffer.getStorageStride();

        //the 1 bit source alpha (opaque or transparent) is the top bit of the single source pixel
        int srcSignBit = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        // getData() returns a copy of the whole image, so each call pays for one full copy. Rows
        // are packed, so the stride is the width.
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
            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // The mask origin sits at (dstX, dstY). Clip boxes must fit inside the mask placed
                // there.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = dv >>> 24;
                    // 65025/alpha exceeds 255 for every alpha below 255, and a zero alpha gives
                    // MAX_VALUE; only alpha 255 gives exactly 255. Both cases invert to 0, so with the
                    // source bit set the alpha written is 0. A clear bit keeps the destination.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * 255 * srcSignBit / fbDiv);
                    // With dst alpha 255 and a mask channel of 128, fbR is 128, inverted to 127,
                    // and a dst red of 200 becomes 100. With dst alpha 0 the factor inverts to 0
                    // and clears the channel.
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * srcSignBit * (mv & 0xFF) / fbDiv); //NOTE: Mask is BGR so I must use BGR else the results are wildly wrong
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * srcSignBit * ((mv >>> 8) & 0xFF) / fbDiv); //NOTE: Mask is BGR so I must use BGR else the results are wildly wrong
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * srcSignBit * ((mv >>> 16) & 0xFF) / fbDiv); //NOTE: Mask is BGR so I must use BGR else the results are wildly wrong
                    //invert fb, clamping to 0 when it exceeds 255
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;
                    //NOTE: always 1 bit alpha & 8bit color so no PDF compositing
                    int da = (((dv >>> 24) * fbA) + 127) / 255;
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = ((dv & 0xFF) * fbB + 127) / 255;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
