/*
 * Blends one fixed source colour into a destination surface through a per-channel mask, in the
 * form source*m + dest*(255-m). The factors are built through divisions and clamps. For every mask
 * value from 0 to 255 they settle at fa = 255 and fb = 255 - m, so the output equals that blend.
 * compose reads the source's first element once, then rewrites each pixel of every clip box in
 * place. Red sits in the destination's low byte and blue in bits 16-23.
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

public class ComposeConjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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
        // Only this first element is read, so the same source colour is blended into every pixel.
        int sv = srcRawStorage[0];

        // mask image may differ in type
        // using BufferedImages, it's ARGB
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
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
                // The mask index is zero at surface pixel (dstX, dstY) and advances by one per
                // pixel along the row. Boxes must stay within the mask's area.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>>  8) & 0xff;
                    int faDivB = (mv >>>  0) & 0xff;

                    // 65025 divided by any mask value from 1 to 255 is at least 255: mask 255
                    // gives 255 and mask 128 gives 508. Mask 0 picks MAX_VALUE instead of dividing
                    // by zero. After the clamps below, fa is therefore 255 for every mask value.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff*0xff/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff*0xff/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff*0xff/faDivB;
                    if (faR > 0xff)
                        faR = 0xff;
                    if (faG > 0xff)
                        faG = 0xff;
                    if (faB > 0xff)
                        faB = 0xff;

                    int fbDiv = 0xff;
                    // 255*m/255 is exactly m and never above 255, so the next lines turn fb into
                    // 255 - m; mask 128 gives 127.
                    int fbR = 0xff * ((mv >>> 16) & 0xff) / 0xff;
                    int fbG = 0xff * ((mv >>>  8) & 0xff) / 0xff;
                    int fbB = 0xff * ((mv >>>  0) & 0xff) / 0xff;
                    fbR = fbR > 0xff ? 0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0 : 0xff - fbB;

                    // With fa at 255, each channel is (source*m + dest*(255-m))/255, rounded. Source
                    // 100, dest 200 and mask 128 give 150. The sum stays within 255 before the clamp.
                    int dr = (((sv>>>16) & 0xff) * faDivR * faR / 255 + (dv & 0xff) * fbR + 0x7f)/255;
                    if (dr > 255)
                        dr = 255;
                    // s*m*fa with all three at 255 is about 16.6 million, well inside int range.
                    // With fa at 255, dividing by 255 gives s*m exactly.
                    int dg = ((((sv>>>8) & 0xff) * faDivG * faG / 255 + ((dv >>> 8) & 0xff) * fbG + 0x7f)/255);
                    if (dg > 255)
                        dg = 255;
                    int db = ((((sv>>>0) & 0xff) * faDivB * faB / 255 + ((dv >>>16) & 0xff) * fbB + 0x7f)/255);
                    if (db > 255)
                        db = 255;

                    // Blue goes back to bits 16-23 and red to the low byte, as dv was read, and
                    // the top byte becomes zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
