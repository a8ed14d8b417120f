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
 * Writes only alpha. The result is the inverse of the dst alpha when the source bit is 1, and 0
 * when it is 0; the colour channels are always cleared.
 */
public class ComposeConjointOut implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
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
                    int faDivA = 255; //the alpha divisor is always 0xFF
                    // This equals the dst alpha and never exceeds 255, so the inversion yields 255
                    // minus alpha. For example, a dst alpha of 200 gives 55.
                    int faA = 255 * (dv >>> 24) / faDivA; //faDivA is 0xFF which will always be > 0 so we don't have a check for divide by zero
                    //invert fa, clamping to 0 when it exceeds 255
                    faA = faA > 255 ? 0 : 255 - faA;
                    //NOTE: always 1 bit alpha & 8bit color so no PDF compositing
                    int da = ((srcSignBit * 255 * faA) + 127) / 255;
                    // The RGB bits are left zero.
                    dstRawStorage[dstix] = (da << 24);
                }
            }
        }
    }
}
