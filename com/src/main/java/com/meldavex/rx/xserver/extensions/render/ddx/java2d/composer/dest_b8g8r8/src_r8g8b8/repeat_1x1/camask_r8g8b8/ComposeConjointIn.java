/*
 * Replaces each destination pixel with the one fixed source colour, scaled per channel by the
 * mask. compose reads the source's first element once and walks every box of the destination clip
 * row by row. It pairs each surface pixel with the mask pixel offset by (dstX, dstY). It writes
 * the result in place with red in the low byte, blue in bits 16-23 and the top byte zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Overwrites each destination pixel with the source colour weighted by the mask. The destination is
 * never read.
 */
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
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only this first element is read, so every pixel gets the same source colour.
        int sv = srcRawStorage[0];

        // mask image may differ in type
        // using BufferedImages, it's ARGB
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask's row length is its image width, and the cast above requires a mask whose data
        // buffer holds ints.
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask index is zero at surface pixel (dstX, dstY), so clip boxes must stay
                // within the mask's area.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {

                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 0) & 0xff;

                    // 65025 over any mask value from 1 to 255 is at least 255, and mask 0 picks
                    // MAX_VALUE instead of dividing by zero. The clamps below therefore leave fa
                    // at 255 for every mask value; mask 64 gives 1016, which is clamped to 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivB;

                    if (faR > 0xff)
                        faR = 0xff;
                    if (faG > 0xff)
                        faG = 0xff;
                    if (faB > 0xff)
                        faB = 0xff;

                    // With fa at 255, each channel equals the source channel weighted by the mask:
                    // 100 under mask 128 gives (12800 + 127)/255 = 50. No result can exceed 255.
                    int dr = (((sv >>> 16) & 0xff) * faDivR * faR / 255 + 0x7f) / 255;
                    int dg = (((sv >>> 8) & 0xff) * faDivG * faG / 255 + 0x7f) / 255;
                    // Blue takes the source's low byte but lands in the destination's bits 16-23,
                    // because the two use reverse channel order.
                    int db = ((sv & 0xff) * faDivB * faB / 255 + 0x7f) / 255;

                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
