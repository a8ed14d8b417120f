package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

/**
 * Scales each destination channel by the source alpha times the matching mask channel. Only the
 * alpha of the 1x1 source pixel is read.
 */
public class ComposeConjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // The mask image must be backed by a DataBufferInt, or this cast throws.
        int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The 1x1 source pixel supplies the alpha that scales each mask channel.
        int srcA = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        Iterator itr = dstClipOnSurface.iterator();
        while (itr.hasNext()) {
            Box box = (Box) itr.next();
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // The mask is indexed from (dstX, dstY). Clip boxes must lie inside the mask
                // rectangle, or the index leaves the array or wraps rows.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    // dst = dst.RGB * srcA * mask, per component
                    int dstPixel = dstRawStorage[dstix];
                    int maskPixel = maskRawStorage[maskix];

                    int fbDiv = 255;
                    // With fbDiv at 255 this is the source alpha times the mask channel over 255.
                    // Mask 0 clears the destination channel, and mask 255 under an opaque source
                    // keeps it.
                    int fbR = (srcA * ((maskPixel & 0xff)) / fbDiv);
                    int fbG = (srcA * ((maskPixel >>> 8) & 0xff) / fbDiv);
                    int fbB = (srcA * ((maskPixel >>> 16) & 0xff) / fbDiv);
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Rounded product: destination 200 and fb 128 give (25600 + 127) / 255 =
                    // 100.
                    int dr = (((dstPixel & 0xff) * fbR) + 127) / 255;
                    int dg = (((dstPixel >>> 8 & 0xff) * fbG) + 127) / 255;
                    int db = (((dstPixel >>> 16 & 0xff) * fbB) + 127) / 255;

                    // Bits 24-31 are always written as zero.
                    dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
