/*
 * Sets each 8-bit alpha destination byte within the clip boxes, or within the drawable's extents
 * if none are given. It sets each one to a factor fa computed from its old value, which works out
 * to 255 - d: d = 0 becomes 255 and d = 100 becomes 155.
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
 * Composes a source over a8 destination with disjoint out blending operator.
 */
public class ComposeDisjointOut implements IComposer
{
    private final BufferedImage maskImage;

    /**
     * Initializes a new instance of the {@link ComposeDisjointOut} class.
     * @param maskImage the component alpha mask image
     */
    public ComposeDisjointOut(BufferedImage maskImage)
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
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask width doubles as its row stride in ints.
        int maskStride = maskImage.getWidth();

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

            for (int y = boxY1; y < boxY2; y++)
            {
                int dstIndex = y * dstStride + boxX1;
                // Mask row and column are offset by the destination origin so mask pixel (0, 0)
                // lines up with (dstX, dstY).
                int maskIndex = (y - dstY) * maskStride + boxX1 - dstX;

                for (int x = boxX1; x < boxX2; x++)
                {
                    byte dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];

                    int faDivisor = 0xFF;
                    // 255 * (255 - d) / 255 equals 255 - d; for d = 100, fa = 155, and the clamp
                    // bounds it at 255.
                    int fa = 0xFF * (0xFF - (dstValue & 0xFF)) / 0xFF;
                    if (fa > 0xFF)
                    {
                        fa = 0xFF;
                    }

                    // For d = 0, fa = 255, so a fully transparent destination byte becomes 255.
                    int da = fa;

                    dstRawStorage[dstIndex] = (byte) da;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
