/*
 * Replaces each pixel of a B8G8R8 destination surface inside the clip with a single repeated
 * source pixel, scaled per channel by an A8R8G8B8 mask image. The previous destination contents
 * are never read, only overwritten. compose gets the destination buffer, the first source pixel
 * and the mask data, then walks each clip box row by row, advancing destination and mask indices
 * together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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

public class ComposeConjointIn implements IComposer {

    /**
     * Its top-left pixel is aligned with (dstX, dstY), and it must be backed by a DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
            final Region dstClipOnSurface, final int srcX, final int srcY,
            final int dstX, final int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only index 0 of the source storage is read, because the source repeats as a single pixel
        // with red in bits 16-23.
        final int srcPixel = srcRawStorage[0];

        final int[] maskRawStorage =
                ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region tmpClip = dstClipOnSurface;
        if (tmpClip == null) {
            // With no clip, a region covering the drawable extent is created on each call.
            tmpClip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        Box extent;
        int x1, y1, x2, y2;

        for (final Iterator iter = tmpClip.iterator(); iter.hasNext();) {
            extent = (Box) iter.next();
            x1 = extent.getX1();
            y1 = extent.getY1();
            x2 = extent.getX2();
            y2 = extent.getY2();

            for (int row = y1; row < y2; row++) {
                int dstIndex = row * dstStride + x1;
                // The index is (row - dstY) * mask width + (x1 - dstX), so each box must lie
                // within the mask.
                int maskIndex = (row - dstY) * maskStride + (x1 - dstX);

                for (int col = x1; col < x2; col++) {
                    final int maskPixel = maskRawStorage[maskIndex];

                    final int maskR = (maskPixel  >>> 16) & 0xff;
                    final int maskG = (maskPixel >>> 8) & 0xff;
                    final int maskB = (maskPixel & 0xff);

                    // A zero mask channel maps to Integer.MAX_VALUE instead of dividing by zero
                    // and is clamped to 255; a nonzero channel m gives 65025 / m, at least 255, so
                    // all three factors end at 255.
                    int srcFactorR = (maskR == 0 ? Integer.MAX_VALUE : (255 * 255) / maskR);
                    if (srcFactorR > 255) { srcFactorR = 255; }
                    int srcFactorG = (maskG == 0 ? Integer.MAX_VALUE : (255 * 255) / maskG);
                    if (srcFactorG > 255) { srcFactorG = 255; }
                    int srcFactorB = (maskB == 0 ? Integer.MAX_VALUE : (255 * 255) / maskB);
                    if (srcFactorB > 255) { srcFactorB = 255; }

                    // With factor 255 the source is weighted by its mask channel; for example,
                    // source 200 under mask 128 gives (25600 + 127) / 255 = 100. Red moves to the
                    // low byte.
                    int resultR = (((srcPixel >>> 16) & 0xff) * maskR * srcFactorR / 255 + 0x7f) / 255;
                    int resultG = (((srcPixel >>> 8) & 0xff) * maskG * srcFactorG / 255 + 0x7f) / 255;
                    int resultB = ((srcPixel & 0xff) * maskB * srcFactorB / 255 + 0x7f) / 255;

                    // The top byte is written as zero and blue lands in bits 16-23.
                    dstRawStorage[dstIndex] = (resultB << 16) | (resultG << 8) | resultR;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
