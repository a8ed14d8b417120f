/*
 * Walks each box of the clip, or of the drawable's extents when the clip is null, and rewrites
 * every destination pixel with its low three bytes kept and its top byte cleared. For each pixel
 * it reads the mask and derives a per-channel factor. The stored value is built only from the
 * unpacked destination channels, so the result equals the old pixel ANDed with 0x00FFFFFF.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_r8g8b8;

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

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y=dy1; y<dy2; y++)
            {
                int dstix = (y*dstStride)+dx1;
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1; x<dx2; x++)
                {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    int faDivR = ((mv >>> 16) & 0xff);
                    int faDivG = ((mv >>> 8) & 0xff);
                    int faDivB = (mv & 0xff);

                    // A mask byte of 0 takes Integer.MAX_VALUE so no division by zero happens.
                    // 255*255/m reaches 255 only at m 255, and at 254 it is already 256.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;

                    // Each factor therefore ends at 0 for every mask byte. A byte of 255 gives
                    // 255-255, and any smaller byte, including 0, gives more than 255 and maps to
                    // 0.
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    int dr = ((dv) & 0xff);
                    int dg = ((dv >>> 8) & 0xff);
                    int db = ((dv >>> 16) & 0xff);

                    // The channels are repacked unchanged with blue at bit 16, green at 8 and red
                    // at 0, which drops only the top byte.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
