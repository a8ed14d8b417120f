/*
 * Composites one source pixel through a per-channel mask into a 32-bit destination with red in the
 * low byte and blue in bits 16 to 23. compose walks the clip boxes row by row, or the drawable's
 * full extents when the clip is null. It reads the mask at each pixel's offset from (dstX, dstY).
 * Traced through the weights, every channel computes to 0, so each pixel in the clip is stored as
 * 0, top byte included.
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
 * Writes the source colour scaled by the mask channel in each channel where the mask channel is
 * zero, which is 0, and 0 elsewhere. The destination is never read.
 */
public class ComposeDisjointOut
        implements IComposer {
    /**
     * Needs int-backed pixels because compose casts its data buffer to DataBufferInt; its width is
     * the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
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
                // The mask origin is placed at (dstX, dstY), so each clip box has to lie inside
                // the mask at that position.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++) {
                    int maskPixel = maskRawStorage[maskIndex];
                    int fa = 0;
                    int faDivR = maskPixel & 0xFF;
                    int faDivG = maskPixel >>> 8 & 0xFF;
                    int faDivB = maskPixel >>> 16 & 0xFF;
                    // Zero over a nonzero mask channel is 0, and a zero channel takes
                    // Integer.MAX_VALUE rather than dividing.
                    fa = faDivR == 0 ? Integer.MAX_VALUE : fa / faDivR;
                    int faR = fa;
                    fa = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faG = fa;
                    fa = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
                    int faB = fa;
                    // The clamp turns the sentinel into 255, so a zero mask channel passes the
                    // source scaled by that channel, which is 0.
                    faR = faR > 255 ? 255 : faR;
                    faG = faG > 255 ? 255 : faG;
                    faB = faB > 255 ? 255 : faB;
                    // With a nonzero mask channel, faR is 0, so only 0x7F is left and 127/255
                    // gives 0. No product here exceeds 65025, so nothing overflows and no clamp is
                    // needed.
                    int dr = ((srcPixel >>> 16 & 0xFF) * faDivR + 0x7F) / 255 * faR + 0x7F;
                    dr /= 255;
                    int dg = ((srcPixel >>> 8 & 0xFF) * faDivG + 0x7F) / 255 * faG + 0x7F;
                    dg /= 255;
                    int db = ((srcPixel & 0xFF) * faDivB + 0x7F) / 255 * faB + 0x7F;
                    db /= 255;
                    // Blue is packed into bits 16 to 23 and red into the low byte, with a top byte
                    // of 0.
                    dstRawStorage[dstIndex] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
