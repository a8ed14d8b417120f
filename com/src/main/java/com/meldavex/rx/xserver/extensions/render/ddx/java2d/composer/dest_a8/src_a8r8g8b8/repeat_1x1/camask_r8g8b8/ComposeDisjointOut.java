/*
 * Replaces each clipped byte of an 8-bit alpha destination with an alpha taken from the top byte
 * of a one-pixel source and the byte already there. compose reads the source word once, fetches
 * the mask pixels, falls back to the whole drawable when no clip is given, and walks the clip box
 * by box and row by row. The new byte is about min(sa, 255-dv): the source alpha, limited by the
 * room the destination leaves. Each destination byte is read before it is overwritten.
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

public class ComposeDisjointOut implements IComposer {
    /**
     * Mask raster, read through a DataBufferInt cast, so it must be int-packed; its width serves
     * as its row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        /* fa = da ? max(1-(da/sa),0) : 0 */
        /* fc = 0 ? 0 : sa */


        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Only element 0 is read, so the source acts as one pixel repeated over the whole clip.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // With no clip, the extents of the destination drawable become the region, so every pixel
        // of the drawable is rewritten.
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
                // The mask origin sits at (dstX, dstY). Each clip box must lie inside that
                // placement, since a negative or past-end index throws.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    //       da  dc  Fa   Fc   D = dc*Fc + sc*Fa
                    //       0   0   0    1    0
                    //       0   X   0    1    0
                    //       0   1   0    1    0
                    //       0   0   0    max(1-(da/Sa),0)
                    // 0 0 1* 0   X   0    max(1-(da/Sa),0)
                    // 0 0 1* 0   1   0    max(1-(da/Sa),0)
                    //       X   0   1-SA X
                    //       X   X   1-SA X
                    //       X   1   1-SA X
                    //       1   0   0    1
                    //       1   X   0    1
                    //       1   1   0    1



                    int faDivA = 255;
                    // faA is 255*(255-dv)/sa, clamped to 255 below; a zero source alpha takes
                    // Integer.MAX_VALUE.
                    int faA = (sv >>> 24) == 0 ? Integer.MAX_VALUE : (255 * (faDivA - (dv & 0xff)))/(sv >>> 24);
                    // Caps the factor at 1 (255). With sa 100 and dv 100, faA is 395 and becomes
                    // 255.
                    faA = faA > 255 ? 0xff : faA;

                    // Rounded sa*faA/255. sa 100 and dv 100 give 100; sa 200 and dv 100 give faA
                    // 197 and (39400+127)/255 = 155; sa 0 gives 0; dv 255 gives 0.
                    int da = ((sv >>> 24) * faA + 127)/255;

                    dstRawStorage[dstix] = (byte) da;

                }

            }
        }

    }
}
