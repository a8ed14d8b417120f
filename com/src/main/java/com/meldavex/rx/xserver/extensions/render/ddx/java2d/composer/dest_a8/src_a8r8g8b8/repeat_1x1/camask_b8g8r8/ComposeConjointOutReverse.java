/*
 * Scales each destination alpha byte d in the clip by fbA, the complement of 255 * As / d, so the
 * byte ends near max(d - As, 0). compose resolves the destination byte array, its stride and the
 * mask ints. It then walks every clip box row by row, stepping destination and mask indices
 * together. A null clip is replaced by a region over the drawable's extents.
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
 * Reads the single source pixel's alpha once; the result depends on it and the destination alpha.
 */
public class ComposeConjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only element 0 of the int storage is read, so one source value serves every pixel. sv
        // >>> 24 is its unsigned alpha As.
        int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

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
                    // The byte comes back sign-extended, so later uses mask it with 0xFF.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // FbAlpha
                    int fbA;
                    int fbDiv = dv & 0xFF;
                    if (fbDiv == 0) {
                        // With d 0 the sentinel exceeds 0xFF, so fbA becomes 0 and da is 0.
                        fbA = 0x7FFFFFFF; // TODO CHECK correct?
                    } else {
                        fbA = (0xFF * (sv >>> 24)) / fbDiv;
                    }

                    // FbAlpha OUT
                    fbA = (fbA > 0xFF) ? 0 : 0xFF - fbA;

                    // APPLY
                    int da = (((dv & 0xFF) * fbA) + 0x7F) / 0xFF;

                    // Worked: As 100 and d 200 give fbA 127, complemented to 128, and da = (200 *
                    // 128 + 127) / 255 = 100. With As 0, fbA is 255 and da equals d, so the pixel
                    // is unchanged.
                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
