/*
 * Overwrites every pixel of the destination clip with one source color scaled per channel by a
 * factor taken from a packed-int mask. The color is the first element of the source storage. The
 * mask's origin sits at dstX,dstY on the surface. A null clip becomes the whole drawable, and
 * boxes are walked row by row with x2 and y2 exclusive.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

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

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = ((int[])surfaceBuffer.getRawStorage());
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        int[] srcRawStorage = ((int[])srcBuffer.getRawStorage());
        int sv = srcRawStorage[0];

        // The cast needs an image backed by a DataBufferInt or it throws, and rows are indexed
        // with the image width as stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box: dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            for (int y = y1; y < y2; y++) {
                int dstix = (y * dstStride) + x1;
                // This is the mask index for the box's first pixel, taken relative to dstX,dstY. A
                // box that reaches outside the mask rectangle reads past the array and throws.
                int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
                for (int x = x1; x < x2; x++) {
                    int mv = maskRawStorage[maskix++];

                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = mv & 0xFF;

                    // For mask byte m, fa = 255 - 255*255/m, set to 0 when m is 0 or the quotient
                    // passes 255. m=255 gives 255 - 255 = 0, and m=128 gives 508, clamped to 0. So
                    // every mask byte yields fa 0, and each written channel is 0.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR);
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG);
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB);

                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    // The source's low byte feeds red and bits 16..23 feed blue. Adding 127 before
                    // dividing by 255 rounds to nearest.
                    int dr = (((sv & 0xFF) * faR + (255 / 2)) / 255);
                    int dg = ((((sv >>> 8) & 0xFF) * faG + (255 / 2)) / 255);
                    int db = ((((sv >>> 16)& 0xFF) * faB + (255 / 2)) / 255);

                    dstRawStorage[dstix++] = (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
