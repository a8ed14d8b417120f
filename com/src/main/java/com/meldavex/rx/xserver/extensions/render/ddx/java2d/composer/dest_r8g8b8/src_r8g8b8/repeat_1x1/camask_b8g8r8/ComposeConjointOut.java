/*
 * Fills every pixel of the clip with one source colour scaled per channel by a factor derived from
 * a component-alpha mask. compose reads that colour from element 0 of the source buffer and uses
 * the drawable's extents when the clip is null. It then walks each box row by row, with a
 * destination index and a mask index advancing together. The old destination value is never read,
 * and each written pixel has its top byte zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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

    public ComposeConjointOut(BufferedImage maskImage){
        this.maskImage = maskImage;

    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only element 0 is read, so every destination pixel gets the same source colour.
        int sv = srcRawStorage[0];

        int[]maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
        {
            //Apply on all the drawable
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box  : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Mask pixel (0,0) sits under destination (dstX, dstY): with dstX 10 and dstY 5,
                // destination (12,7) reads mask element 2*maskStride+2, so boxes must stay inside
                // the mask area.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int mv = maskRawStorage[maskix];
                    int faDivR = mv&0xff;
                    int faDivG = (mv >>> 8)&0xff;
                    int faDivB = (mv>>>16)&0xff;
                    // A zero mask byte becomes Integer.MAX_VALUE so nothing divides by zero; mask
                    // 128 gives 65025/128 = 508 and mask 255 gives 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;

                    // Anything above 255 becomes 0 and the rest becomes 255 minus itself, so 508
                    // and 255 both give 0.
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    //Per-channel source factor from the component-alpha mask, destination alpha is 1
                    //So our formula is
                    //Dr = Sr*faR / 255 (rounded)

                    int dr =  (((sv >>> 16)&0xff)*faR + (127))/255;
                    // Green and blue repeat the red step: source bits 8-15 and 0-7 meet mask bits
                    // 8-15 and 16-23, so the mask bytes run in the reverse order of the pixel's.
                    int dg =  (((sv >>> 8)&0xff)*faG + (127))/255;
                    int db =  ((sv&0xff)*faB + (127))/255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
