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
 * Composites one repeated source pixel through a per-channel mask onto a destination that keeps
 * red in the low byte, green in bits 8-15 and blue in bits 16-23. The source is read as alpha,
 * red, green, blue from the high byte down.
 */
public class ComposeAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source repeats as a 1x1 tile, so element 0 is the colour for every destination
        // pixel.
        int srcPixel = srcRawStorage[0];
        // The mask image must be backed by a DataBufferInt, or this cast throws. getData returns a
        // copy of the image, and it is only read here.
        int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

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
                // The mask is indexed from (dstX, dstY). Every clip box must lie inside the mask
                // rectangle, or the index goes negative or runs into the next mask row.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    // Fa is the first component of the Porter/Duff factors
                    // The second component is (1 - srcA)
                    int dstPixel = dstRawStorage[dstix];
                    int maskPixel = maskRawStorage[maskix];

                    int fbDiv = 255;
                    // The source alpha and the mask channel are at most 255 and fbDiv is 255, so
                    // this is 255 minus their product over 255. Mask red is the low byte and mask
                    // blue is bits 16-23.
                    int fbR = 255 - ((srcPixel >>> 24) * ((maskPixel) & 0xff) / fbDiv);
                    int fbG = 255 - ((srcPixel >>> 24) * ((maskPixel >>> 8) & 0xff) / fbDiv);
                    int fbB = 255 - ((srcPixel >>> 24) * ((maskPixel >>> 16) & 0xff) / fbDiv);

                    // Adding 127 before dividing by 255 rounds to the nearest value. The source is
                    // weighted by the mask, so the sum passes 255 only where a source channel
                    // exceeds the source alpha, hence the clamp.
                    int dr = ((((maskPixel) & 0xff) * ((srcPixel >>> 16) & 0xff)) + ((dstPixel & 0xff) * fbR) + 127) / 255;
                    if (dr > 255) dr = 255;
                    int dg = ((((maskPixel >>> 8) & 0xff) * ((srcPixel >>> 8) & 0xff)) + (((dstPixel >>> 8) & 0xff) * fbG) + 127) / 255;
                    if (dg > 255) dg = 255;
                    int db = ((((maskPixel >>> 16) & 0xff) * (srcPixel & 0xff)) + (((dstPixel >>> 16) & 0xff) * fbB) + 127) / 255;
                    if (db > 255) db = 255;

                    // Bits 24-31 are always written as zero.
                    dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
