/*
 * Updates an 8-bit alpha destination in place, box by box over the clip or the whole drawable.
 * Each pixel's new value is built from a factor fa derived from its old byte plus that byte, and
 * the sum is clamped to 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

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
 * Composes a source over a8 destination with conjoint over reverse blending operator.
 */
public class ComposeConjointOverReverse implements IComposer
{
    /**
     * Mask image read as int pixels; its width serves as the row stride, so rows must be unpadded.
     */
    private final BufferedImage maskImage;

    /**
     * Initializes a new instance of the {@link ComposeConjointOverReverse} class.
     * @param maskImage the component alpha mask image
     */
    public ComposeConjointOverReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Get the destination picture data
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        // The stride counts bytes per destination row, since storage holds one byte per pixel.
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable, so a region covering its extents is built.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int boxX1 = box.getX1();
            int boxY1 = box.getY1();
            int boxX2 = box.getX2();
            int boxY2 = box.getY2();

            // Box bounds are half-open: rows run from y1 up to but excluding y2.
            for (int y = boxY1; y < boxY2; y++)
            {
                int dstIndex = y * dstStride + boxX1;
                int maskIndex = (y - dstY) * maskStride + boxX1 - dstX;

                for (int x = boxX1; x < boxX2; x++)
                {
                    byte dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];

                    int faDivisor = 0xFF;
                    // Multiplying and dividing by 255 leaves d unchanged, so fa becomes 255 - d on
                    // the next line; for d = 100, fa = 155.
                    int fa = 0xFF * (dstValue & 0xFF) / 0xFF;
                    fa = fa > 0xFF ? 0x00 : 0xFF - fa;

                    // The sum is (255 - d) + d, so d = 100 gives 155 + 100 = 255; the clamp keeps
                    // it within a byte.
                    int da = fa + (dstValue & 0xFF);
                    if (da > 0xFF)
                    {
                        da = 0xFF;
                    }

                    dstRawStorage[dstIndex] = (byte) da;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
