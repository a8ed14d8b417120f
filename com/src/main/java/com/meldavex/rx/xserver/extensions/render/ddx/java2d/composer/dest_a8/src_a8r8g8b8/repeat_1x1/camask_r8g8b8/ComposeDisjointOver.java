/*
 * Blends the alpha of a one-pixel source over each clipped byte of an 8-bit alpha destination,
 * keeping the destination only as far as the source leaves room. compose reads the source word
 * once and fetches the mask pixels. It uses the drawable's extents when the clip is null, then
 * steps through the clip box by box and row by row, with the destination and mask indices
 * advancing together. The written byte is sa plus dv scaled by min(1, (255-sa)/dv).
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

public class ComposeDisjointOver implements IComposer {
    /**
     * Mask raster, cast to DataBufferInt, so it must be int-packed; its width is its row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        /* fa = da ? max(1-(sa/da),0) : 0 */
        /* fc = 0 ? 0 : sa */


        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // Only element 0 is read. Its top byte, taken with >>> 24, is the source alpha in 0..255
        // for every pixel.
        int sv = srcRawStorage[0];
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride + dx1);
                // The mask origin is placed at (dstX, dstY), so clip boxes outside that placement
                // index out of the mask array.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];


                    //       da  dc  Fa   Fc   D = dc*Fc + sc*Fa
                    //       0   0   0    1    0
                    //       0   X   0    1    0
                    //       0   1   0    1    0
                    //       0   0   0    max(1-(sa/da),0)
                    // 0 0 1* 0   X   0    max(1-(sa/da),0)
                    // 0 0 1* 0   1   0    max(1-(sa/da),0)
                    //       X   0   1-SA X
                    //       X   X   1-SA X
                    //       X   1   1-SA X
                    //       1   0   0    1
                    //       1   X   0    1
                    //       1   1   0    1


                    int fbDiv = dv & 0xff;
                    // fbA is (1-sa)/da scaled to 0..255. dv 0 takes MAX_VALUE instead of dividing by zero.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (((255 - (sv >>> 24)) * 255) / fbDiv);
                    // Clamps fbA to 255, so fbA is min(1,(1-sa)/da).
                    fbA = fbA > 255 ? 0xff : fbA;

                    // This gives about sa + min(da, 255-sa). For example, sa 128 over da 64 gives
                    // 192.
                    int da = ((255 * (sv >>> 24)) + (dv & 0xff) * fbA + 127)/255;

                    // Because fbA caps dv*fbA at (255-sa)*255, the sum stays within 255*255+127,
                    // and this keeps the byte range before the cast. Edge cases: dv 0 gives sa, sa
                    // 0 gives dv, and sa 255 gives 255.
                    da = da > 255 ? 0xff : da;

                    // The cast keeps the low 8 bits, which is why reads mask with & 0xff.
                    dstRawStorage[dstix] = (byte)da;

                }

            }
        }

    }

}
