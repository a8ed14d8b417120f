/*
 * Composes the destination over the source in an 8-bit alpha surface. Each byte in the clip
 * becomes the destination alpha d plus the source alpha As scaled by faA, the complement of 255 *
 * d / As, which comes to about max(d, As). One ARGB int supplies the source for every pixel.
 * compose fetches the destination bytes, the stride and the mask ints once, and uses the
 * drawable's extents when the clip is null. It then walks each box row by row, with destination
 * and mask indices in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only element 0 is used. sv >>> 24 is its unsigned alpha As.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y=dy1; y < dy2; y++)
            {
                int dstix = y*dstStride+dx1;
                // The mask index subtracts dstX and dstY, so mask (0,0) sits at destination (dstX,
                // dstY). A box outside that area indexes past the array.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1; x < dx2; x++)
                {
                    // The stored byte is sign-extended on read, so each use masks it with 0xFF.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // FaAlpha OUT
                    int faA = ((sv>>>24) == 0) ? 0x7FFFFFFF : (0xFF * (dv & 0xFF)) / (sv>>>24);
                    // faA is 255 * d / As (the sentinel for a zero As): 0 above 0xFF, else 255 minus it.
                    faA = (faA > 0xFF) ? 0 : 0xFF - faA;

                    // APPLY
                    int da = (((sv>>>24) * faA) + (0xFF * (dv & 0xFF)) + 0x7F) / 0xFF;
                    // Worked: source alpha 128 with destination 100 gives (128 * 56 + 25500 +
                    // 127) / 255 = 128. The clamp bounds da to a byte before the cast.
                    if (da > 0xFF) {
                        da = 0xFF;
                    }

                    // With As 0 the sentinel makes faA 0 and da equals d, so a fully transparent
                    // source leaves the pixel as it was.
                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
