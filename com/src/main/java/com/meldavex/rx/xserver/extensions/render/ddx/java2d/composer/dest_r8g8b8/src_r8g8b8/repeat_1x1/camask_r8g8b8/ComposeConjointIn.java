/*
 * Replaces each destination pixel with a single source colour weighted, channel by channel, by a
 * component-alpha mask; the old destination value is not read. compose reads the source pixel at
 * index 0 once and walks each box of the clip region, or of the drawable's extents when there is
 * no clip. It reads the mask relative to (dstX, dstY). Each channel becomes s * m / 255, rounded
 * to nearest.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * PictOpConjointIn
 * a = Ad / As if Ad < As; 1 otherwise
 * Dc = Cs a */
public class ComposeConjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int sv = srcRawStorage[0]; // There is only one source pixel for this reduction.

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // We have to treat destination as exact if the clip is null...
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY), so each clip box must
                // lie inside the mask placed there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int mv = maskRawStorage[maskix];

                    int faDivR = ((mv >>> 16) & 0x000000ff);
                    int faDivG = ((mv >>> 8) & 0x000000ff);
                    int faDivB = ((mv) & 0x000000ff);

                    // A zero mask channel takes the 0x7fffffff branch so nothing is divided by
                    // zero. Any other m gives 255 * 255 / m of at least 255, so after the clamp
                    // below fa is 255 in every case.
                    int faR = faDivR == 0 ? 0x7fffffff : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? 0x7fffffff : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? 0x7fffffff : 255 * 255 / faDivB;

                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }


                    // With Fa at 255, each output channel is the source channel weighted by the
                    // mask. For example, s = 100 and mask 128 give (12800 + 127) / 255 = 50.
                    int dr = (((sv >>> 16) & 0x000000ff) * faDivR * faR / 255 + 127) / 255;
                    // The product s * m * 255 is at most 255 * 255 * 255 = 16581375, well inside
                    // int range, and the result never exceeds 255, so no clamp is needed.
                    int dg = (((sv >>> 8) & 0x000000ff) * faDivG * faG / 255 + 127) / 255;
                    int db = ((sv & 0x000000ff) * faDivB * faB / 255 + 127) / 255;


                    // Because the old pixel is never read, a zero mask writes 0 there, not the
                    // previous colour. The packed value has no top byte.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
