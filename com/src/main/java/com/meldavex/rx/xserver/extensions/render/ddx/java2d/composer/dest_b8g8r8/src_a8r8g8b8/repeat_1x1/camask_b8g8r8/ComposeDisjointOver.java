/*
 * Blends one source pixel over a 32-bit destination through a per-channel mask; the destination
 * keeps red in the low byte and blue in bits 16 to 23. compose walks the clip boxes row by row, or
 * the drawable's whole extents when the clip is null. It reads the mask at each pixel's offset
 * from (dstX, dstY). For each channel it derives a destination weight from the source alpha and
 * that mask channel, adds the mask-weighted source, rounds and clamps. The result is written back
 * in place with the top byte 0.
 */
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
 * Adds the source scaled by each mask channel to the destination scaled by 255 minus the source
 * alpha times that mask channel, keeping blue in bits 16-23 and red in the low byte.
 */
public class ComposeDisjointOver
        implements IComposer {
    /**
     * Must be backed by int pixels for the DataBufferInt cast in compose; its width is the mask
     * row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only element 0 is read, as an ARGB pixel. Its alpha in bits 24 to 31 sets the
        // destination weights, and its colour channels are multiplied by the mask.
        int srcPixel = srcRawStorage[0];
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        Iterator<Box> boxesIter = dstClipOnSurface.iterator();
        while (boxesIter.hasNext()) {
            Box box = boxesIter.next();
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstIndex = y * dstStride + dx1;
                // The mask's origin sits at (dstX, dstY), so every clip box must lie inside the
                // mask placed there.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++) {
                    int dstPixel = dstRawStorage[dstIndex];
                    int maskPixel = maskRawStorage[maskIndex];
                    int fb = 255;
                    // Integer division makes this exactly 255 minus t, where t is the source alpha
                    // times mask red over 255, rounded down. Alpha 255 with mask 128 gives fbR
                    // 127, so the clamps below never change it.
                    fb = 255 * (255 - (srcPixel >>> 24) * (maskPixel & 0xFF) / 255) / 255;
                    int fbR = fb;
                    fb = 255 * (255 - (srcPixel >>> 24) * (maskPixel >>> 8 & 0xFF) / 255) / 255;
                    int fbG = fb;
                    fb = 255 * (255 - (srcPixel >>> 24) * (maskPixel >>> 16 & 0xFF) / 255) / 255;
                    int fbB = fb;
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;
                    // For example, opaque src red 100, dst red 200 and mask red 128 give
                    // 12800+25400+127 = 38327, which divides to 150.
                    int dr = (maskPixel & 0xFF) * (srcPixel >>> 16 & 0xFF) + (dstPixel & 0xFF) * fbR + 0x7F;
                    dr /= 255;
                    // The sum passes 255 after division only where a source channel exceeds the
                    // source alpha, hence the clamp.
                    dr = dr > 255 ? 255 : dr;
                    // Green uses bits 8 to 15 of all three pixels. For blue, the mask and
                    // destination use bits 16 to 23 while the source uses its low byte.
                    int dg = (maskPixel >>> 8 & 0xFF) * (srcPixel >>> 8 & 0xFF) + (dstPixel >>> 8 & 0xFF) * fbG + 0x7F;
                    dg /= 255;
                    dg = dg > 255 ? 255 : dg;
                    int db = (maskPixel >>> 16 & 0xFF) * (srcPixel & 0xFF) + (dstPixel >>> 16 & 0xFF) * fbB + 0x7F;
                    db /= 255;
                    db = db > 255 ? 255 : db;
                    // Blue is packed into bits 16 to 23 and red into the low byte, and the top
                    // byte is stored as 0.
                    dstRawStorage[dstIndex] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
