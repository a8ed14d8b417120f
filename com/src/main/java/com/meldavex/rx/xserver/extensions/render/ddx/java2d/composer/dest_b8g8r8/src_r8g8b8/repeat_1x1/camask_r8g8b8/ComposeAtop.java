/*
 * Blends one fixed source colour into a destination surface through a per-channel mask image,
 * giving each channel m*source + (255-m)*dest. compose reads the first element of the source
 * storage once. It then walks every box of the destination clip row by row, reads the matching
 * mask pixel and rewrites the destination pixel in place. The destination keeps red in its low
 * byte and blue in bits 16-23, the reverse of the source and mask, and its top byte is written as
 * zero.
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

public class ComposeAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only this first element is read, so every destination pixel is blended with the same
        // source colour wherever it lies.
        int sv = srcRawStorage[0];

        // mask image may differ in type
        // using BufferedImages, it's ARGB
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask's row length is its image width, and the cast above throws unless the mask's
        // data buffer holds ints.
        int maskStride = maskImage.getWidth();

        // With no clip given, the whole drawable extent is composed.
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
                // The mask's origin sits at (dstX, dstY) on the surface. With dstX 10, dstY 5 and
                // mask width 100, surface pixel (12, 7) reads mask index 2*100 + 2 = 202. Boxes
                // must lie inside the mask's area, or the index leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    // fetch premultiplied (well, already)
                    int fbR = 255 - ((mv >>> 16) & 0xff);
                    // fb weights the destination by what the mask leaves. Mask 0 gives 255, so
                    // (d*255 + 127)/255 leaves the destination unchanged, and mask 255 gives 0, so
                    // only the source remains.
                    int fbG = 255 - ((mv >>>  8) & 0xff);
                    int fbB = 255 - ((mv >>>  0) & 0xff);

                    // Each channel is (source*mask + dest*(255-mask))/255, and +0x7f rounds to
                    // nearest. With source 100, dest 200 and mask 128: (12800 + 25400 + 127)/255 =
                    // 150. The sum stays within 255; the clamp only guards it.
                    int dr = (((mv >>>16) & 0xff)*((sv >>>16) & 0xff) + (dv & 0xff)*fbR + 0x7f)/255;
                    if (dr > 255)
                        dr = 255;
                    int dg = (((mv >>>8) & 0xff)*((sv >>>8) & 0xff) + ((dv >>>8) & 0xff)*fbG + 0x7f)/255;
                    if (dg > 255)
                        dg = 255;
                    // Blue comes from the low byte of the source and mask but from bits 16-23 of
                    // the destination.
                    int db = ((mv & 0xff)*(sv & 0xff) + ((dv >>>16) & 0xff)*fbB + 0x7f)/255;
                    if (db > 255)
                        db = 255;

                    // Packing puts blue back at bits 16-23 and red in the low byte, matching how
                    // dv was read, and the top byte becomes zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
