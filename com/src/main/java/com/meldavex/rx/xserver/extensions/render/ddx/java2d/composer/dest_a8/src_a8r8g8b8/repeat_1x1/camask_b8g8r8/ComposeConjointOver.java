/*
 * Writes source-over alpha into an 8-bit destination. Each byte in the clip becomes the source
 * alpha As plus the destination alpha d scaled by fbA, the complement of 255 * As / d, which works
 * out near max(As, d). As comes from one ARGB int read once and used for every pixel. compose
 * fetches the destination bytes, the stride and the mask ints up front, and uses the drawable's
 * extents for a null clip. It then walks each box row by row, with destination and mask indices
 * moving together.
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

public class ComposeConjointOver implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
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
        // Only the first int is read. sv >>> 24 gives its alpha As, unsigned in 0..255.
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
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1; x < dx2; x++)
                {
                    // Masking dv with 0xFF undoes the byte's sign extension.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // FbAlpha
                    int fbA;
                    int fbDiv = dv & 0xFF;
                    if (fbDiv == 0) {
                        // With d 0, fbA ends at 0 and the result is just the source alpha.
                        fbA = 0x7FFFFFFF; // TODO CHECK correct?
                    } else {
                        fbA = (0xFF * (sv>>>24)) / fbDiv;
                    }

                    // FbAlpha OUT
                    fbA = (fbA > 0xFF) ? 0 : 0xFF - fbA;

                    // APPLY
                    int da = ((0xFF * (sv>>>24)) + ((dv & 0xFF) * fbA) + 0x7F) / 0xFF;
                    // Worked: As 100 and d 200 give fbA 128 and (25500 + 25600 + 127) / 255 = 200.
                    // The clamp bounds da to 0..255 before the byte cast.
                    if (da > 0xFF) {
                        da = 0xFF;
                    }

                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
