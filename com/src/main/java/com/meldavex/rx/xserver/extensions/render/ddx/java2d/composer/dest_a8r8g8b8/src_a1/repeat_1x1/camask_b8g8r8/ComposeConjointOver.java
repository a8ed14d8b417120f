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
 * Writes the source's 1-bit alpha over the destination, scaling the destination colour by the
 * inverse of per-channel factors taken from the mask.
 */
public class ComposeConjointOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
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
        // Only element 0 is read, because the source repeats one pixel; srcX and srcY play no
        // part.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        //the 1 bit source alpha (opaque or transparent) is the top bit of the single source pixel
        int srcSignBit = srcRawStorage[0] >>> 31;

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
                // The mask origin sits at (dstX, dstY). Clip boxes must lie inside the mask placed
                // there, or the index leaves the array.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = dv >>> 24;
                    // With the source bit 1, fbA inverts to 0 for every dst alpha and the alpha written
                    // is 255. With it 0, fb is 255 (0 for dst alpha 0) and the destination is kept.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * 255 * srcSignBit / fbDiv);
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * srcSignBit * (mv & 0xFF) / fbDiv); //NOTE: Mask is BGR so I must use BGR else the results are wildly wrong
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * srcSignBit * ((mv >>> 8) & 0xFF) / fbDiv); //NOTE: Mask is BGR so I must use BGR else the results are wildly wrong
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * srcSignBit * ((mv >>> 16) & 0xFF) / fbDiv); //NOTE: Mask is BGR so I must use BGR else the results are wildly wrong
                    //invert fb, clamping to 0 when it exceeds 255
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;
                    //NOTE: always 1 bit alpha & 8bit color so no PDF compositing
                    int da = ((255 * (srcSignBit * 255)) + ((dv >>> 24) * fbA) + 127) / 255;
                    // The first term alone is 65025 when the source bit is set, and (65025 +
                    // 127)/255 = 255. The clamp keeps the sum within 8 bits.
                    if(da > 255) da = 255;
                    // Colour comes only from the destination, since the source adds only alpha.
                    // With fbR 127, a dst red of 200 becomes (200*127 + 127)/255 = 100.
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = ((dv & 0xFF) * fbB + 127) / 255;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
