/*
 * Recomputes each byte of an 8-bit alpha destination inside every clip box, defaulting to the
 * drawable's extents. Two factors come from the old byte d: fa equals 255 - d, and fb drops to 0
 * whenever 65025 / d exceeds 255 or d is zero. Their weighted sum is rounded, clamped to 255 and
 * written back.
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
 * Composes a source over a8 destination with conjoint xor blending operator.
 */
public class ComposeConjointXor implements IComposer
{
    private final BufferedImage maskImage;

    /**
     * Initializes a new instance of the {@link ComposeConjointXor} class.
     * @param maskImage the component alpha mask image
     */
    public ComposeConjointXor(BufferedImage maskImage)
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

        // The cast requires an int-backed mask image, otherwise a ClassCastException is thrown.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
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
                // Destination rows start at y * stride plus the box's left edge, one byte per
                // pixel.
                int dstIndex = y * dstStride + boxX1;
                int maskIndex = (y - dstY) * maskStride + boxX1 - dstX;

                for (int x = boxX1; x < boxX2; x++)
                {
                    byte dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];

                    int faDivisor = 0xFF;
                    // For d = 100, 255 * 100 / 255 = 100, so fa becomes 155.
                    int fa = 0xFF * (dstValue & 0xFF) / 0xFF;
                    fa = fa > 0xFF ? 0x00 : 0xFF - fa;

                    int fbDivisor = dstValue & 0xFF;
                    // Zero d maps to Integer.MAX_VALUE, which the next line turns into 0; d = 100
                    // gives 650, also turned into 0.
                    int fb = fbDivisor == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / fbDivisor;
                    fb = fb > 0xFF ? 0x00 : 0xFF - fb;

                    // With d = 100, fa = 155 and fb = 0: (39525 + 0 + 127) / 255 = 155, the +127
                    // rounding to nearest.
                    int da = (0xFF * fa + (dstValue & 0xFF) * fb + 0xFF / 2) / 0xFF;
                    if (da > 0xFF)
                    {
                        da = 0xFF;
                    }

                    // The cast keeps the low 8 bits, which after the clamp are the value 0 to 255.
                    dstRawStorage[dstIndex] = (byte) da;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
