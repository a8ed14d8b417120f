/*
 * Scales a 32-bit destination, red in the low byte and blue in bits 16 to 23, by 255 minus a 1x1
 * source's alpha times each mask channel. compose takes a null clip as the drawable's whole
 * extents and walks each clip box row by row. A mask index advances with the destination index.
 * Each pixel is rewritten in place with its top byte 0.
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
 * Scales each destination channel by 255 minus the source alpha times the matching mask channel.
 * Only the alpha of the 1x1 source pixel is read.
 */
public class ComposeDisjointOutReverse
        implements IComposer {
    /**
     * compose casts this image's buffer to DataBufferInt, so the image must hold int pixels; its
     * width serves as the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The 1x1 source pixel supplies the alpha that scales each mask channel.
        int srcA = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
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
                // Surface pixel (x, y) reads mask pixel (x - dstX, y - dstY), so the clip boxes
                // must fall within the mask placed at (dstX, dstY).
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++) {
                    int dstPixel = dstRawStorage[dstIndex];
                    int maskPixel = maskRawStorage[maskIndex];
                    int fb = 255;
                    // This is exactly 255-sa*m/255 and stays within 0..255, so the clamps below
                    // leave it unchanged.
                    fb = 255 * (255 - srcA * (maskPixel & 0xFF) / 255) / 255;
                    int fbR = fb;
                    fb = 255 * (255 - srcA * (maskPixel >>> 8 & 0xFF) / 255) / 255;
                    int fbG = fb;
                    fb = 255 * (255 - srcA * (maskPixel >>> 16 & 0xFF) / 255) / 255;
                    int fbB = fb;
                    // A zero mask channel or a transparent source gives fbR 255, which leaves that
                    // channel as it was, since x*255+127 divides back to x. An opaque source with
                    // mask 255 gives fbR 0 and clears it.
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;
                    // For example, dst red 200 and mask red 128 under an opaque source give fbR
                    // 127, then 25400+127 =
                    // 25527, which divides to 100.
                    int dr = (dstPixel & 0xFF) * fbR + 0x7F;
                    dr /= 255;
                    int dg = (dstPixel >>> 8 & 0xFF) * fbG + 0x7F;
                    dg /= 255;
                    int db = (dstPixel >>> 16 & 0xFF) * fbB + 0x7F;
                    db /= 255;
                    // Blue goes back to bits 16 to 23 and red to the low byte, and the top byte is
                    // stored as 0.
                    dstRawStorage[dstIndex] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
