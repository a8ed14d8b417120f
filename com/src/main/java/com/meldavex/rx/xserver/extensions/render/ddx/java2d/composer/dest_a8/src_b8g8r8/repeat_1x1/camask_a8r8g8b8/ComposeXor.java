/*
 * Recomputes each 8-bit destination alpha in place by the xor rule. It keeps the coverage where
 * exactly one of the destination alpha and the mask alpha is present. compose walks every clip box
 * row by row and pairs each destination byte with the mask pixel at the same offset from (dstX,
 * dstY). A null clip stands for the whole drawable.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

//
// This operation is Porter/Duff XOR
//
// d(Da) = Ma*(1 - Da) + Da*(1 - Ma), clamped to 1
//
public class ComposeXor implements IComposer
{

    /**
     * Keeps the mask for every later compose call.
     */
    public ComposeXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }



    /**
     * The mask holds its alpha in bits 24 to 31 of each packed int, and compose reads it there.
     */
    private final BufferedImage maskImage;

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Using the width as the stride assumes the mask rows have no padding, and the cast above
        // needs an int-backed raster.
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface =
                RegionFactory.getInstance()
                             .createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {

                int dstix = y*dstStride + dx1;
                // Destination (x, y) reads mask (x - dstX, y - dstY), so the mask must cover every
                // clipped pixel.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {

                    // The byte is sign-extended, so it is masked with 0xff wherever it is used.
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    // Porter-Duff: XOR, Fa = 1 - Da, Fb = 1 - Ma
                    int fa = 255 - (dv & 0x00ff);
                    int fbA = (255 - (mv >>> 24));

                    // Fa is weighted by the opaque source in the mask (Ma) and Fb by Da, so the numerator is
                    // Ma*(255 - Da) + Da*(255 - Ma) + 127. Example: Da=200, Ma=100 gives (5500 + 31000 +
                    // 127)/255 = 143.
                    int da = ((mv >>> 24)*fa + (dv & 0x00ff)*fbA + 127)/255;

                    if (da > 255) {
                        da = 255;
                    }

                    // Both alphas at 255 give 0. Ma=255 with Da=0 gives 255, and Ma=0 keeps Da.
                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    // Both indexes advance one pixel together.
                    maskix++;

                }
            }
        }
    }
}
