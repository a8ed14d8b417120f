/*
 * Writes to each destination alpha byte in the clip only the amount by which the source alpha As
 * and the destination alpha d differ, about |As - d|. As comes from one ARGB int read once and
 * shared by every pixel. compose fetches the destination bytes, the stride and the mask ints up
 * front, and falls back to the drawable's extents for a null clip. It then visits each box row by
 * row, with destination and mask indices advancing together.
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

/**
 * Combines source alpha weighted by faA with destination alpha weighted by fbA.
 */
public class ComposeConjointXor implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage)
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
        // Only element 0 is read. sv >>> 24 takes its top byte unsigned as As.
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
                    // dv holds a sign-extended byte, so every use below masks it with 0xFF.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // FaAlpha OUT
                    int faA = ((sv>>>24) == 0) ? 0x7FFFFFFF : (0xFF * (dv & 0xFF)) / (sv>>>24);
                    // faA is 255 * d / As here: 0 above 0xFF, else 255 minus it.
                    faA = (faA > 0xFF) ? 0 : 0xFF - faA;

                    // FbAlpha
                    int fbA;
                    int fbDiv = dv & 0xFF;
                    if (fbDiv == 0) {
                        // With d 0, fbA ends at 0. If As is 0 too, faA is also 0 and da is 0.
                        fbA = 0x7FFFFFFF; // TODO CHECK correct?
                    } else {
                        // When As exceeds d this quotient exceeds 0xFF and fbA becomes 0. When d
                        // exceeds As, faA is 0 instead. So at most one of the two factors is
                        // nonzero.
                        fbA = (0xFF * (sv>>>24)) / fbDiv;
                    }

                    // FbAlpha OUT
                    fbA = (fbA > 0xFF) ? 0 : 0xFF - fbA;

                    // APPLY
                    int da = (((sv>>>24) * faA) + ((dv & 0xFF) * fbA) + 0x7F) / 0xFF;
                    if (da > 0xFF) {
                        da = 0xFF;
                    }

                    // Worked: As 200 and d 100 give faA 128, fbA 0 and da = (25600 + 127) / 255 =
                    // 100. Equal alphas such as 128 and 128 give both factors 0, so da is 0.
                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
